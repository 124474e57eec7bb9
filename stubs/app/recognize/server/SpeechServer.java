package app.recognize.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Stand-in for the speech recognition server (not available): a loopback TCP server speaking the
 * speech library's frames (8-byte header, byte 0 command, bytes 4..7 total length little-endian).
 * 30 token request: granted (status 0) when the credentials before the body's fixed tail are the
 * appId and appKey this server was given, else refused with -2101. 31 audio: counted. 33 current
 * result and 32 audio end: answered with status 0 and a text computed from the audio received (its
 * length in ms at 16 kHz 16-bit).
 * It recognizes no speech.
 */
public class SpeechServer {
    private final ServerSocket server;
    private final String appId;
    private final String appKey;

    public SpeechServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "speech-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        try {
            while (!server.isClosed()) {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "speech-server-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        boolean granted = false;
        long audioBytes = 0;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                in.readFully(header);
                int len = readInt(header, 4) - 8;
                byte[] body = new byte[Math.max(len, 0)];
                in.readFully(body);
                switch (header[0]) {
                    case 30:
                        int n = credentialLength(body);
                        granted = n > 0 && new String(body, 0, n, Charset.forName("UTF-8")).equals(appId + appKey);
                        reply(out, 30, granted ? 0 : -2101, "");
                        break;
                    case 31:
                        if (granted) audioBytes += body.length;
                        break;
                    case 32:
                    case 33:
                        reply(out, header[0], granted ? 0 : -2101, "[audio " + audioBytes / 32 + " ms]");
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException ignored) {
            // the client closed the connection
        }
    }

    /** Token body: credentials, 5 flag bytes, 4-byte version length n, n version bytes. */
    private static int credentialLength(byte[] body) {
        for (int n = 0; n <= body.length - 9; n++) {
            int at = body.length - n - 4;
            if (readInt(body, at) == n && body[at - 1] == 1) {
                return at - 5;
            }
        }
        return -1;
    }

    private static void reply(OutputStream out, int cmd, int status, String text) throws IOException {
        byte[] t = text.getBytes(Charset.forName("UTF-8"));
        byte[] packet = new byte[8 + 4 + t.length];
        packet[0] = (byte) cmd;
        packet[1] = 0x30;
        packet[3] = 3;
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
