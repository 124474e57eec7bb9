package com.evtanix.plat.kaihu.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.http.request.BytesPostRequest;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.http.request.RequestBase;
import app.http.response.HttpResponse;

/**
 * Helpers of the app.http stack: "k=v&k=v" strings to and from maps, a request built from an H5
 * page's url/body/method, and the request/response/failure log lines of the executor.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * "a=1&b=2" to a map in order; a pair without "=" maps to "". Null or empty gives an empty map.
     */
    public static Map<String, String> parseParams(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int pos = pair.indexOf('=');
            if (pos < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, pos), pair.substring(pos + 1));
            }
        }
        return params;
    }

    /**
     * The map as "k=v&k=v" in its own order; a null value is written empty.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            }
        }
        return sb.toString();
    }

    public static String mapToString(Map<String, String> params) {
        return toQueryString(params);
    }

    /**
     * "GET" (any case) sends the data as the url's query; other methods post it as bytes in the
     * given charset.
     */
    public static HttpRequest buildRequest(String url, String postData, String charset, String method) {
        HttpRequest request;
        if ("GET".equalsIgnoreCase(method)) {
            if (!TextUtils.isEmpty(postData)) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + postData;
            }
            request = new GetRequest(url);
        } else {
            byte[] body;
            try {
                body = (postData == null ? "" : postData).getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
            request = new BytesPostRequest(url, body);
        }
        request.setCharset(charset);
        return request;
    }

    public static void logRequest(RequestBase request) {
        if (request != null) {
            Logger.debug(TAG, "request " + request.getTag() + " " + request);
        }
    }

    /**
     * Bodies of 1024 bytes or more are logged by length only; a streamed body is left unread.
     */
    public static void logResponse(HttpResponse response) {
        if (response == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("response ").append(response.getStatusCode())
                .append(' ').append(response.getErrorType());
        byte[] data = response.getInputStream() == null ? response.getData() : null;
        if (data != null) {
            if (data.length < 1024) {
                try {
                    sb.append('\n').append(new String(data, response.getCharset()));
                } catch (Exception e) {
                    sb.append(" (").append(data.length).append(" bytes)");
                }
            } else {
                sb.append(" (").append(data.length).append(" bytes)");
            }
        }
        Logger.debug(TAG, sb.toString());
    }

    public static void logException(RequestBase request, Exception e) {
        Logger.error(TAG, "failed " + (request == null ? "" : request.getUrl()) + ": " + e);
    }
}
