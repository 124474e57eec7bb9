package com.zenvivo.recognize.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Stand-in for the speech recognition server of the recognition library (not available): a
 * loopback TCP server speaking its packets (8-byte head: byte 0 the command, bytes 4..7 the packet
 * length, little-endian). 30 token (JSON with appId/appKey): granted (status 0) for the account this
 * server was given, else refused (-2101). 31 audio: counted while granted. 33 current result and
 * 32 audio end: answered with status 0 and a text computed from the audio received (its length and
 * how much of it is voiced, in ms at 16 kHz 16-bit); 32 answers with {"result", "sex", "emotion"}.
 * 34 status ends the session. It recognizes no speech.
 */
public class RecognizeServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final ServerSocket server;
    private final String appId;
    private final String appKey;
    private volatile long audioEnds;

    public RecognizeServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "asr-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** How many sessions ended with an audio end (a final result asked for). */
    public long getAudioEnds() {
        return audioEnds;
    }

    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        try {
            while (!server.isClosed()) {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "asr-server-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        boolean granted = false;
        long audioBytes = 0;
        long voicedBytes = 0;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[8];
            while (true) {
                in.readFully(head);
                byte[] body = new byte[Math.max(readInt(head, 4) - 8, 0)];
                in.readFully(body);
                switch (head[0]) {
                    case 30:
                        JSONObject token = new JSONObject(new String(body, UTF8));
                        granted = appId.equals(token.optString("appId")) && appKey.equals(token.optString("appKey"));
                        reply(out, 30, granted ? 0 : -2101, "");
                        break;
                    case 31:
                        if (granted) {
                            audioBytes += body.length;
                            voicedBytes += voiced(body);
                        }
                        break;
                    case 33:
                        reply(out, 33, granted ? 0 : -2101, describe(audioBytes, voicedBytes));
                        break;
                    case 32:
                        audioEnds++;
                        String json = new JSONObject().put("result", describe(audioBytes, voicedBytes))
                                .put("sex", "").put("emotion", "").toString();
                        reply(out, 32, granted ? 0 : -2101, json);
                        break;
                    case 34:
                        granted = false;
                        audioBytes = 0;
                        voicedBytes = 0;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | JSONException ignored) {
            // the client closed the connection
        }
    }

    /** Bytes of 100 ms blocks whose mean amplitude is above a fixed level. */
    private static long voiced(byte[] pcm) {
        long voiced = 0;
        for (int start = 0; start + 1 < pcm.length; start += 3200) {
            int end = Math.min(pcm.length - 1, start + 3200);
            long sum = 0;
            int n = 0;
            for (int i = start; i + 1 < end + 1; i += 2) {
                sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
                n++;
            }
            if (n > 0 && sum / n > 500) {
                voiced += 2L * n;
            }
        }
        return voiced;
    }

    private static String describe(long audioBytes, long voicedBytes) {
        return "[audio " + audioBytes / 32 + " ms, voiced " + voicedBytes / 32 + " ms]";
    }

    private static void reply(OutputStream out, int cmd, int status, String text) throws IOException {
        byte[] t = text.getBytes(UTF8);
        byte[] packet = new byte[12 + t.length];
        packet[0] = (byte) cmd;
        packet[1] = 0x30;
        writeInt(packet, 4, packet.length);
        writeInt(packet, 8, status);
        System.arraycopy(t, 0, packet, 12, t.length);
        synchronized (out) {
            out.write(packet);
            out.flush();
        }
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
