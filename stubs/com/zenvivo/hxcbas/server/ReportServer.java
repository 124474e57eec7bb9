/*
 * Runs the report service in-process as loopback HTTP on a port the system picks, with one daemon
 * thread per connection that answers a single request and then closes it. Tokens, events, messages
 * and the current AES key live in the server, and answer() is synchronized so connections change
 * them one at a time. Each track_config call replaces the AES key, so an upload must be encrypted
 * with the key from the latest config.
 */
package com.zenvivo.hxcbas.server;

import org.iq80.snappy.Snappy;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the analytics report server (not available): a loopback HTTP/1.1 server for one
 * app key. POST /spider/api/v1/access_token: a token, its sign and the product id for that app key
 * (code 40006 for another key). /spider/api/v1/report/track_config: with a valid token and sign,
 * the upload config (version, batch size, period in s, and a fresh random AES key, Base64), else
 * 40002. /spider/api/v1/report/track_info: with a valid token, sign and product id, msg_encrypt is
 * Base64-decoded, AES-decrypted with that key and snappy-uncompressed; its events are kept (code
 * 0), or 40004 when it does not decrypt. /spider/api/v1/report/message: kept. Answers are
 * {"code", "message", "data"}.
 */
public class ReportServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final ServerSocket server;
    private final String appKey;
    private final String produceId;
    private final String configVersion = "1";
    private final List<String> tokens = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private byte[] aesKey;

    public ReportServer(String appKey) throws IOException {
        this.appKey = appKey;
        this.produceId = "p" + md5(appKey).substring(0, 8);
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "report-server");
        t.setDaemon(true);
        t.start();
    }

    /** The base URL the SDK's paths are appended to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /** The events uploaded so far, as the SDK sent them. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        try {
            while (!server.isClosed()) {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "report-server-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            int length = 0;
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String path = requestLine.split(" ")[1];
            String answer = answer(path, new String(body, UTF8)).toString();
            byte[] out = answer.getBytes(UTF8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(UTF8));
            os.write(out);
            os.flush();
        } catch (IOException | RuntimeException | JSONException ignored) {
            // a broken request gets no answer
        }
    }

    private synchronized JSONObject answer(String path, String body) throws JSONException {
        JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
        if (path.endsWith("/access_token")) {
            if (!appKey.equals(request.optString("app_key"))) {
                return result(40006, null);
            }
            String token = md5(appKey + ":" + request.optString("device_id") + ":" + tokens.size());
            tokens.add(token);
            return result(0, new JSONObject().put("token", token).put("sign", sign(token))
                    .put("produceId", produceId).put("configVersion", configVersion));
        }
        if (path.endsWith("/report/track_config")) {
            String token = request.optString("token");
            if (!tokens.contains(token) || !sign(token).equals(request.optString("sign"))) {
                return result(40002, null);
            }
            aesKey = new byte[16];
            new SecureRandom().nextBytes(aesKey);
            return result(0, new JSONObject().put("configVersion", configVersion).put("batchSize", 20)
                    .put("bufferSize", 30).put("ak", Base64.getEncoder().encodeToString(aesKey)));
        }
        if (path.endsWith("/report/track_info")) {
            if (!tokens.contains(request.optString("token")) || !validSign(request.optString("sign"))
                    || !produceId.equals(request.optString("produce_id"))) {
                return result(40002, null);
            }
            try {
                // On the JDK a bare "AES" means ECB with PKCS5 padding, so the client has to
                // encrypt the same way. Before any track_config the key is null, init throws, and
                // the catch below answers 40004.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
                byte[] packed = cipher.doFinal(Base64.getDecoder().decode(request.optString("msg_encrypt")));
                byte[] json = Snappy.uncompress(packed, 0, packed.length);
                JSONArray array = new JSONArray(new String(json, UTF8));
                for (int i = 0; i < array.length(); i++) {
                    events.add(array.getJSONObject(i));
                }
                return result(0, null);
            } catch (Exception e) {
                return result(40004, null);
            }
        }
        if (path.endsWith("/report/message")) {
            messages.add(body);
            return result(0, null);
        }
        return result(40001, null);
    }

    private boolean validSign(String sign) {
        for (String token : tokens) {
            if (sign(token).equals(sign)) {
                return true;
            }
        }
        return false;
    }

    private String sign(String token) {
        return md5(token + produceId);
    }

    private static JSONObject result(int code, JSONObject data) throws JSONException {
        JSONObject o = new JSONObject().put("code", code).put("message", code == 0 ? "ok" : "error " + code);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), UTF8);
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
}
