/*
 * Binds to a free loopback port chosen by the system, so callers must read baseUrl() after
 * construction; the endpoint is the text after the last '/' of the raw query, a body not starting
 * with '{' is URL-decoded first, and every answer, error or not, goes out with HTTP status 200.
 */
package app.stat.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the UMS/Razor stats server (not available): a loopback HTTP server taking
 * POST .../ums/{postEvent,postActivityLog,postClientData} with the form body "content=<json>".
 * A report whose content parses as JSON is kept (see getReports) and answered
 * {"error_no":"0","error_info":"","endpoint":...,"fields":n}; anything else gets error_no "-1".
 */
public class StatsServer {
    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL that replaces "https://stats.example/razor/index.php?/ums/". */
    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/razor/index.php?/ums/";
    }

    /** Each accepted report as "endpoint content-json". */
    public List<String> getReports() {
        return reports;
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String endpoint = query == null ? "" : query.substring(query.lastIndexOf('/') + 1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !body.startsWith("content=")) {
                throw new JSONException("no content");
            }
            String content = body.substring("content=".length());
            if (!content.startsWith("{")) {
                content = URLDecoder.decode(content, "UTF-8");
            }
            JSONObject json = new JSONObject(content);
            reports.add(endpoint + " " + json);
            answer.put("error_no", "0");
            answer.put("error_info", "");
            answer.put("endpoint", endpoint);
            answer.put("fields", json.length());
        } catch (JSONException e) {
            try {
                answer.put("error_no", "-1");
                answer.put("error_info", "bad report: " + e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
