/*
 * Runs the synthesis service in-process on a loopback port the system picks, with one daemon
 * thread accepting and one daemon thread per connection, so a token grant belongs to its
 * connection while the text counter is shared by all of them.
 */
package com.zenvivo.customSynthesize.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the speech synthesis server (not available): a loopback TCP server speaking the
 * synthesis library's packets (8-byte head: byte 0 the kind, bytes 4..7 the packet length,
 * little-endian). 30 token request: granted (40 [1]) when its secretKey is md5(appKey + ttsParam +
 * ts) for the appId/appKey this server was given, else refused (40 [0]). 31 text: refused with
 * 42/51 without a grant, 42/53 when empty or over 300 characters; else the text is cut after each
 * punctuation mark and every piece comes back as one 41 audio packet (order/sum, its text, 200 ms
 * per character, the audio a silent MP3 of that length after a 4-byte length prefix). Each grant
 * serves one text. It synthesizes no speech.
 */
public class SynthesizeServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final ServerSocket server;
    private final String appId;
    private final String appKey;
    private volatile int textRequests;

    public SynthesizeServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "tts-server");
        t.setDaemon(true);
        t.start();
    }

    /** "host:port" of this server. */
    public String getUrl() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** How many texts were asked for so far. */
    public int getTextRequests() {
        return textRequests;
    }

    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        try {
            while (!server.isClosed()) {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "tts-server-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        boolean granted = false;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[8];
            while (true) {
                in.readFully(head);
                byte[] body = new byte[Math.max(readInt(head, 4) - 8, 0)];
                in.readFully(body);
                String json = new String(body, UTF8);
                if (head[0] == 30) {
                    granted = checkToken(json);
                    send(out, 40, 0, new byte[]{(byte) (granted ? 1 : 0)});
                } else if (head[0] == 31) {
                    textRequests++;
                    if (!granted) {
                        send(out, 42, 51, new byte[0]);
                    } else {
                        granted = false;
                        synthesize(out, new JSONObject(json).optString("text"));
                    }
                }
            }
        } catch (IOException | JSONException ignored) {
            // the client closed the connection
        }
    }

    private boolean checkToken(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        String ttsParam = o.optString("ttsParam");
        String expected = md5(appKey + ttsParam + o.optLong("ts"));
        return appId.equals(new JSONObject(ttsParam).optString("appId")) && expected.equals(o.optString("secretKey"));
    }

    private void synthesize(OutputStream out, String text) throws IOException, JSONException {
        if (text.trim().isEmpty() || text.length() > 300) {
            send(out, 42, 53, new byte[0]);
            return;
        }
        List<String> pieces = new ArrayList<>();
        StringBuilder piece = new StringBuilder();
        for (char c : text.toCharArray()) {
            piece.append(c);
            if ("，。！？；、,.!?;".indexOf(c) >= 0) {
                pieces.add(piece.toString());
                piece.setLength(0);
            }
        }
        if (piece.toString().trim().length() > 0) {
            pieces.add(piece.toString());
        }
        int begin = 0;
        for (int i = 0; i < pieces.size(); i++) {
            String p = pieces.get(i);
            int end = begin + p.length() * 200;
            JSONArray times = new JSONArray();
            for (int k = 0; k < p.length(); k++) {
                times.put(new JSONObject().put("startTime", (begin + k * 200) / 1000.0)
                        .put("endTime", (begin + k * 200 + 200) / 1000.0).put("txt", String.valueOf(p.charAt(k))));
            }
            byte[] mp3 = silentMp3(p.length() * 200);
            byte[] data = new byte[4 + mp3.length];
            writeInt(data, 0, mp3.length);
            System.arraycopy(mp3, 0, data, 4, mp3.length);
            JSONObject o = new JSONObject()
                    .put("order", String.valueOf(i + 1)).put("sum", String.valueOf(pieces.size()))
                    .put("time", times.toString()).put("sentence", p)
                    .put("timeBegin", begin).put("timeEnd", end).put("text", p)
                    .put("data", Base64.getEncoder().encodeToString(data));
            send(out, 41, 0, o.toString().getBytes(UTF8));
            begin = end;
        }
    }

    /** MPEG-1 layer III, 128 kbit/s, 44.1 kHz frames with empty side info: silence. */
    private static byte[] silentMp3(int ms) {
        // One frame lasts 1152 samples at 44.1 kHz, about 26.12 ms, so a one-character piece (200
        // ms) needs ceil(7.66) = 8 frames, 8 * 417 = 3336 bytes. Only the frame headers are set;
        // every other byte stays zero, so the audio is silence and never speech.
        int frames = Math.max(1, (int) Math.ceil(ms / (1152 * 1000.0 / 44100)));
        byte[] out = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC4;
        }
        return out;
    }

    private static void send(OutputStream out, int kind, int code, byte[] body) throws IOException {
        byte[] packet = new byte[8 + body.length];
        packet[0] = (byte) kind;
        packet[1] = (byte) code;
        writeInt(packet, 4, packet.length);
        System.arraycopy(body, 0, packet, 8, body.length);
        synchronized (out) {
            out.write(packet);
            out.flush();
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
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
