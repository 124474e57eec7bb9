package app.http.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test server on 127.0.0.1: answers each request with its own head and body (echo), or, for
 * /file, with the given bytes (honouring a Range header).
 */
public class LoopbackServer extends Thread {
    public final ServerSocket socket;
    private final byte[] file;

    public LoopbackServer(byte[] file) throws Exception {
        // Port 0 lets the system pick a free port, and 50 is the accept backlog.
        this.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        this.file = file;
        // Runs as a daemon, so a test that never closes the socket does not keep the JVM alive.
        setDaemon(true);
        start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                new Thread(() -> serve(s)).start();
            } catch (Exception e) {
                // accept throws once socket is closed, and that ends the thread.
                return;
            }
        }
    }

    /**
     * Returns one line read up to the LF and drops CRs; the LF is consumed but not returned.
     */
    private static String line(InputStream in) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // The head grows one byte at a time until it ends with the blank line, so no byte of
            // the body is read early.
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                head.write(in.read());
            }
            String h = head.toString("ISO-8859-1");
            Matcher len = Pattern.compile("(?i)content-length: (\\d+)").matcher(h);
            // Without a Content-Length header the body starts empty.
            byte[] body = new byte[len.find() ? Integer.parseInt(len.group(1)) : 0];
            for (int off = 0; off < body.length; ) {
                off += in.read(body, off, body.length - off);
            }
            if (h.toLowerCase().contains("transfer-encoding: chunked")) {
                ByteArrayOutputStream chunks = new ByteArrayOutputStream();
                // Each chunk is a hex size line, that many bytes, and a CRLF that line(in)
                // consumes in the update step. A size of 0 ends the loop, and the following
                // line(in) reads the empty line after the last chunk.
                for (int size; (size = Integer.parseInt(line(in), 16)) > 0; line(in)) {
                    for (int i = 0; i < size; i++) chunks.write(in.read());
                }
                line(in);
                body = chunks.toByteArray();
            }
            OutputStream out = c.getOutputStream();
            if (h.startsWith("GET /file")) {
                Matcher range = Pattern.compile("(?i)range: bytes=(\\d+)-(\\d*)").matcher(h);
                // Without Range the whole file is sent with 200. With bytes=N- the server sends
                // from N to the end, and with bytes=N-M the inclusive range, using 206; for
                // example, bytes=100-199 sends 100 bytes.
                int from = 0, to = file.length - 1;
                String status = "200 OK";
                if (range.find()) {
                    from = Integer.parseInt(range.group(1));
                    if (!range.group(2).isEmpty()) to = Integer.parseInt(range.group(2));
                    status = "206 Partial Content";
                }
                // /file?nolength sends no Content-Length: the body ends when the connection closes.
                String length = h.startsWith("GET /file?nolength") ? "" : "\r\nContent-Length: " + (to - from + 1);
                out.write(("HTTP/1.1 " + status + length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                out.write(file, from, to - from + 1);
            } else {
                // The echo is the raw head, including its blank line, followed by the body decoded
                // as UTF-8.
                byte[] reply = (h + new String(body, "UTF-8")).getBytes("UTF-8");
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes("ISO-8859-1"));
                out.write(reply);
            }
            out.flush();
        } catch (Exception ignored) {
        }
    }
}
