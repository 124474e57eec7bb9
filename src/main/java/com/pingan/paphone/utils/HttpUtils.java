/*
 * Sends blocking POSTs and reports exactly one outcome per call to the callback: the response text
 * on HTTP 200, otherwise a failure message. Both public methods go through request, which sets
 * timeouts and headers, writes the UTF-8 body, reads the whole response and always disconnects at
 * the end.
 */
package com.pingan.paphone.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Blocking HTTP POSTs for the PA module (callers run them on their own thread); the answer, or
 * why there is none, goes to the callback.
 */
public class HttpUtils {

    public interface HttpRequestCallback {
        void onSuccess(String result);

        void onFailure(String errorMsg);
    }

    /** POSTs the body text with the given headers. */
    public static void post(String url, Params headers, String body, HttpRequestCallback callback) {
        // No Content-Type is set on this path; if the server needs one, it must come in headers.
        request(url, headers, body, null, callback);
    }

    /** POSTs the parameters as a form (application/x-www-form-urlencoded). */
    public static void sendPostRequest(String url, Params headers, Params params, HttpRequestCallback callback) {
        request(url, headers, params.toFormString(), "application/x-www-form-urlencoded; charset=UTF-8", callback);
    }

    private static void request(String url, Params headers, String body, String contentType,
                                HttpRequestCallback callback) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 30 s per read. A timeout throws and ends in onFailure
            // with the exception's message.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            if (contentType != null) {
                con.setRequestProperty("Content-Type", contentType);
            }
            // Headers are applied after the content type, so a "Content-Type" header overrides the
            // form type.
            if (headers != null) {
                Iterator<String> it = headers.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    con.setRequestProperty(key, headers.getString(key));
                }
            }
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = con.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 201, is a failure
            // reported as "HTTP 404" and so on; the error body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailure("HTTP " + code);
                return;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            callback.onSuccess(buf.toString("UTF-8"));
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            callback.onFailure(String.valueOf(e.getMessage()));
        } finally {
            // Runs on every path, including the early return for a status other than 200.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
