/*
 * Each supported request type becomes an OkHttp Request through a static toRequest overload, and
 * every overload finishes in addHeaders. execute picks the overload by runtime type and passes the
 * result to executeWithRetry. That method runs the call on a per-request client from
 * configureClient, copies the status, the body or stream, and the headers into an HttpResponse,
 * and logs each attempt through HttpFactory. It calls itself again whenever a retry is consumed.
 * Conditional cache headers go into the request's own header list before that list is copied, so
 * building the same request twice replaces them rather than duplicating them.
 */
package app.net.client;

import android.text.TextUtils;

import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;

import com.evtanix.plat.kaihu.util.HttpFactory;

import app.net.cache.CacheEntry;
import app.net.request.DownloadRequest;
import app.net.request.GetRequest2;
import app.net.request.HeaderRequest;
import app.net.request.MultipartRequest;
import app.net.request.PostRequest;
import app.http.response.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.http.HttpDate;

/**
 * Converts HeaderRequest subclasses to OkHttp requests and runs them on client, retrying after an
 * IOException while the request has retries left.
 */
public class OkHttpStack implements HttpStack {
    /**
     * Base client for every call. Per-request clients come from it through newBuilder, so they
     * share its dispatcher and connection pool.
     */
    OkHttpClient client;

    public OkHttpStack(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * Returns client itself when the request keeps all defaults. Otherwise a client is built from
     * client.newBuilder() with the request's redirect, timeout and close-connection overrides.
     */
    private OkHttpClient configureClient(HeaderRequest request) {
        OkHttpClient.Builder builder = null;
        if (!request.isFollowRedirects()) {
            builder = client.newBuilder();
            builder.followRedirects(false);
            builder.followSslRedirects(false);
        }
        if (request.getTimeout() != 0) {
            if (builder == null) {
                builder = client.newBuilder();
            }
            long timeout = request.getTimeout();
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        if (request.isCloseConnection()) {
            if (builder == null) {
                builder = client.newBuilder();
            }
            // A close-connection request runs with no cookies sent or saved; the base client's jar
            // itself is untouched.
            builder.cookieJar(CookieJar.NO_COOKIES);
        }
        return builder != null ? builder.build() : client;
    }

    /**
     * Clears cookies, not an HTTP cache, and only when the base client's jar is clearable, as the
     * PersistentCookieJar from HttpClientFactory is.
     */
    @Override
    public void clearCache() {
        if (client != null && (client.cookieJar() instanceof ClearableCookieJar)) {
            ((ClearableCookieJar) client.cookieJar()).clear();
        }
    }

    @Override
    public void release() {

    }

    /**
     * Cancels queued and running calls on the dispatcher; derived clients share it, so calls made
     * through configureClient are cancelled too.
     */
    @Override
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    public static Request toRequest(GetRequest2 request) {
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        addHeaders(builder, request);
        return builder.build();
    }

    /**
     * The body has a null media type, so no Content-Type is sent unless a request header supplies
     * one. A null getBody() makes BytesRequestBody throw NullPointerException here.
     */
    public static Request toRequest(PostRequest request) {
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        builder.post(new BytesRequestBody(null, request.getBody()));
        addHeaders(builder, request);
        return builder.build();
    }

    public static Request toRequest(DownloadRequest request) {
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        addHeaders(builder, request);
        return builder.build();
    }

    /**
     * Needs setFile or attachFile to have run first: with no file path, new File throws
     * NullPointerException. The file is read when OkHttp writes the body, not here.
     */
    public static Request toRequest(MultipartRequest request) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        Map<String, String> params = request.getParams();
        // Params with an empty key or value are skipped, and the HashMap's iteration fixes the
        // part order, which is unspecified.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                multipartBuilder.addFormDataPart(key, value);
            }
        }
        RequestBody body = RequestBody.create(MediaType.parse(request.getMimeType()), new File(request.getFilePath()));
        multipartBuilder.addFormDataPart(request.getFieldName(), request.getFileName(), body);
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        builder.post(multipartBuilder.build());
        addHeaders(builder, request);
        return builder.build();
    }

    /**
     * Writes to both the builder and the request. Cache validators go into the request's own list
     * through setHeader, which drops any earlier header of that name. Then every listed header is
     * added to the builder in order, with repeats kept.
     */
    private static void addHeaders(Request.Builder builder, HeaderRequest request) {
        CacheEntry cacheEntry = request.getCacheEntry();
        if (cacheEntry != null) {
            if (cacheEntry.etag != null) {
                String etag = cacheEntry.etag;
                request.setHeader("If-None-Match", etag);
            }
            // lastModified is in epoch milliseconds, and 0 or less means unknown; HttpDate.format
            // writes the HTTP date form in GMT to whole seconds.
            if (cacheEntry.lastModified > 0) {
                request.setHeader("If-Modified-Since", HttpDate.format(new Date(cacheEntry.lastModified)));
            }
        }
        List<NameValuePair> headers = request.getHeaders();
        if (headers != null && headers.size() != 0) {
            for (NameValuePair header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
    }

    /**
     * Returns null when the request is none of the four handled types.
     */
    @Override
    public HttpResponse execute(HeaderRequest request) {
        HttpResponse response = null;
        Request httpRequest = null;
        if (request instanceof GetRequest2) {
            httpRequest = toRequest((GetRequest2) request);
        } else if (request instanceof PostRequest) {
            httpRequest = toRequest((PostRequest) request);
        } else if (request instanceof MultipartRequest) {
            httpRequest = toRequest((MultipartRequest) request);
        } else if (request instanceof DownloadRequest) {
            httpRequest = toRequest((DownloadRequest) request);
        }
        if (httpRequest != null) {
            response = executeWithRetry(httpRequest, request);
        }
        return response;
    }

    /**
     * Each attempt records a new timestamp and builds a fresh HttpResponse. With N retries left,
     * the call runs up to N+1 times; only the last attempt's response is returned, and earlier
     * ones are only logged.
     */
    private HttpResponse executeWithRetry(Request okRequest, HeaderRequest request) {
        HttpResponse response = new HttpResponse(request);
        request.recordTimestamp();
        boolean retry = false;
        // Stays 0 when the call throws before any status arrives.
        int statusCode = 0;
        IOException exception = null;
        try {
            Response okResponse = configureClient(request).newCall(okRequest).execute();
            statusCode = okResponse.code();
            // Only 200 and 206 count as success. A 304 answering the If-None-Match or
            // If-Modified-Since headers, or a redirect left unfollowed, is marked ERR_TYPE_SERVER
            // with its real status code.
            if (statusCode == 200 || statusCode == 206) {
                // The download stream is not closed here; whoever reads it from the HttpResponse
                // has to close it to release the connection.
                if (request instanceof DownloadRequest) {
                    // A download's body goes to setInputStream. Its length is set from Content-Length
                    // only when that header is present.
                    response.setInputStream(okResponse.body().byteStream());
                    String lengthString = okResponse.header("Content-Length");
                    if (!TextUtils.isEmpty(lengthString)) {
                        try {
                            response.setContentLength(Long.valueOf(lengthString).longValue());
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            // On a malformed header this falls back to OkHttp's own length, which
                            // is -1 when unknown.
                            response.setContentLength(okResponse.body().contentLength());
                        }
                    }
                } else {
                    // bytes() reads the whole body into memory and then closes it.
                    byte[] body = okResponse.body().bytes();
                    response.setData(body);
                    response.setContentLength(body.length);
                }
                response.setErrorType(HttpResponse.ErrorType.SUCC_TYPE);
            } else {
                response.setErrorType(HttpResponse.ErrorType.ERR_TYPE_SERVER);
                // The unread error body is closed so that its connection is released.
                okResponse.body().close();
            }
            // Headers are copied for error statuses as well as for success.
            response.setHeaders(parseHeaders(okResponse));
            // This is the character length of headers().toString(), not a byte count.
            response.setHeaderLength(okResponse.headers().toString().length());
        } catch (IOException ex) {
            exception = ex;
            // The retry check comes before the error type, so an attempt that will be retried gets
            // no error type; only a final failure is marked TIMEOUT or NETWORK.
            if (request != null && request.canRetry()) {
                request.consumeRetry();
                retry = true;
            } else if (exception instanceof SocketTimeoutException) {
                response.setErrorType(HttpResponse.ErrorType.ERR_TYPE_TIMEOUT);
            } else {
                response.setErrorType(HttpResponse.ErrorType.ERR_TYPE_NETWORK);
            }
        }
            // The status, end time and logging run for every attempt, including failed ones that
            // will be retried.
            response.setStatusCode(statusCode);
            response.markEndTime();
            HttpFactory.logRequest(request);
            HttpFactory.logResponse(response);
            if (exception != null) {
                HttpFactory.logError(request,exception);
            }
        // Recursion depth equals the retries used; the same okRequest is sent again, with its
        // headers already built.
        return retry ? executeWithRetry(okRequest, request) : response;
    }

    /**
     * Keeps header order and repeats, so two Set-Cookie lines become two pairs.
     */
    private NameValuePair[] parseHeaders(Response response) {
        Headers headers = response.headers();
        int size = headers.size();
        NameValuePair[] pairs = new NameValuePair[size];
        for (int i = 0; i < size; i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            pairs[i] = new NameValuePair(name, value);
        }
        return pairs;
    }
}
