/*
 * Builds app.net requests from a parameter map. The params are URL-encoded into one "k=v&k=v"
 * string, which GET appends to the url and any other method sends as a form body with a matching
 * Content-Type. createPostRequest sends a ready body as it is. The log methods write through
 * Logger, and logResponse reuses HttpUtils, so both HTTP stacks log responses alike.
 */
package com.evtanix.plat.kaihu.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import app.http.response.HttpResponse;
import app.net.request.BaseRequest;
import app.net.request.GetRequest2;
import app.net.request.HeaderRequest;
import app.net.request.PostRequest;

/**
 * Builds the app.net requests (form POST or GET with a query) and logs each request, response and
 * failure of the HTTP stack.
 */
public class HttpFactory {
    private static final String TAG = "HttpFactory";

    /**
     * A form POST of the params, UTF-8.
     */
    public static HeaderRequest create(String url, Map<String, String> params) {
        return create(url, params, "UTF-8", "POST");
    }

    /**
     * "GET" appends the params to the url as a query; any other method posts them as a form.
     * Null params send none.
     */
    public static HeaderRequest create(String url, Map<String, String> params, String charset, String method) {
        String form = encode(params, charset);
        HeaderRequest request;
        if ("GET".equalsIgnoreCase(method)) {
            if (form.length() > 0) {
                // The separator depends on the url. No '?' adds "?"; a url already ending in "?"
                // or "&" adds nothing; otherwise "&" is used. For example, "/p?a=1" with "b=2"
                // becomes "/p?a=1&b=2".
                url = url + (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) + form;
            }
            request = new GetRequest2(url);
        } else {
            // The body bytes use the same charset that the Content-Type header declares, so the
            // two agree.
            request = new PostRequest(url, toBytes(form, charset));
            request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
        }
        // Applies to both the GET and the POST branch.
        request.setEncoding(charset);
        return request;
    }

    public static BaseRequest createPostRequest(String url, String body) {
        // A null body is sent as an empty body. This path always uses UTF-8, whatever the caller's
        // other requests use.
        PostRequest request = new PostRequest(url, toBytes(body == null ? "" : body, "UTF-8"));
        request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return request;
    }

    public static void logRequest(BaseRequest request) {
        if (request != null) {
            Logger.debug(TAG, "request " + request.getTag() + " " + request);
        }
    }

    /**
     * The same response line as the app.http stack's (HttpUtils).
     */
    public static void logResponse(HttpResponse response) {
        HttpUtils.logResponse(response);
    }

    public static void logError(BaseRequest request, Exception e) {
        Logger.error(TAG, "failed " + (request == null ? "" : request.getUrl()) + ": " + e);
    }

    private static String encode(Map<String, String> params, String charset) {
        StringBuilder sb = new StringBuilder();
        // Null params give "", so GET leaves the url unchanged and POST sends an empty body.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A pair with a null or empty key, or a null value, is left out entirely. For
                // example, {a=1, b=null} encodes as "a=1".
                if (TextUtils.isEmpty(e.getKey()) || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(e.getValue(), charset));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name fails here as IllegalArgumentException, before any request
            // is built.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    private static byte[] toBytes(String text, String charset) {
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
