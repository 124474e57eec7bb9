package app.http.client;

import android.text.TextUtils;

import app.cookie.ResponseCache;
import app.http.request.BytesPostRequest;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.http.request.MultipartRequest;
import app.http.request.PostRequest;
import app.http.response.HttpResponse;

import com.evtanix.plat.kaihu.util.HttpUtils;

import e.a0;
import e.b0;
import e.m;
import e.r;
import e.u;
import e.v;
import e.w;
import e.z;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one client. httpClient is never reassigned here, and per-request options derive a separate
 * client through p().
 */
public class DefaultHttpExecutor implements HttpExecutor {

    w httpClient;

    public DefaultHttpExecutor(w client) {
        httpClient = client;
    }

    /**
     * IOExceptions never escape; they become error types on the response. The status code stays 0
     * when no response arrived. Each retry consumes one retry first, so recursion depth is bounded
     * by the retries left.
     */
    private HttpResponse performCall(z httpReq, HttpRequest request) {

        HttpResponse httpRsp = new HttpResponse(request);
        // This runs again on every attempt, so the start time is that of the last try.
        request.markStartTime();

        int statusCode = 0;
        IOException exception = null;
        boolean shouldRetry = false;
        try {
            b0 response = buildClient(request).q(httpReq).execute();
            statusCode = response.f();

            // Only 200 and 206 count as success. Other statuses still record headers.
            if (statusCode == HttpURLConnection.HTTP_OK ||
                    statusCode == HttpURLConnection.HTTP_PARTIAL) {

                // Non-GET bodies are read fully into memory. GET hands the body stream over
                // unread, so reading it is left to the caller.
                if (!(request instanceof GetRequest)) {
                    byte[] data = response.b().d();
                    httpRsp.setData(data);
                    httpRsp.setContentLength(data.length);
                } else {
                    httpRsp.setInputStream(response.b().b());
                    String size = response.m("Content-Length");
                    // A missing or empty Content-Length leaves the length unset. An unparsable
                    // value falls back to k().
                    if (!TextUtils.isEmpty(size)) {
                        try {
                            httpRsp.setContentLength(Long.valueOf(size));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            httpRsp.setContentLength(response.b().k());
                        }
                    }
                }
                httpRsp.setErrorType(HttpResponse.ErrorType.SUCC_TYPE);
            } else {
                httpRsp.setErrorType(HttpResponse.ErrorType.ERR_TYPE_SERVER);
            }

            Header[] transHeaders = extractHeaders(response);
            httpRsp.setHeaders(transHeaders);

            // Counted as the character length of the headers' string form.
            httpRsp.setHeaderLength(response.q().toString().length());

        } catch (IOException ioEx) {
            exception = ioEx;
            // No error type is set here because the retry's response replaces this one.
            if (request.canRetry()) {
                shouldRetry = true;
                request.consumeRetry();
            } else {
                if (exception instanceof SocketTimeoutException) {
                    httpRsp.setErrorType(HttpResponse.ErrorType.ERR_TYPE_TIMEOUT);
                } else {
                    httpRsp.setErrorType(HttpResponse.ErrorType.ERR_TYPE_NETWORK);
                }
            }
        }
        // Both paths reach this, so every attempt, including ones that get retried, is logged with
        // its status and timings.
        httpRsp.setStatusCode(statusCode);
        httpRsp.markEndTime();

        HttpUtils.logRequest(request);
        HttpUtils.logResponse(httpRsp);

        if (exception != null) {
            HttpUtils.logException(request, exception);
        }

        // retry the same request while retries are left
        if (shouldRetry) {
            // The already built z is reused, so the retry sends the same request.
            return performCall(httpReq, request);
        }

        return httpRsp;
    }

    public static z buildGetRequest(GetRequest request) {
        z.a builder = new z.a();
        builder.h(request.getUrl());
        applyHeaders(builder, request);

        return builder.b();
    }

    public static z buildMultipartRequest(final MultipartRequest request) {
        // Keys or values that are empty are left out. The file at getFilePath becomes the single
        // file part.
        v.a multipartBuilder = new v.a().e(v.e_4);
        //parse params
        Map<String, String> params = request.getParams();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            multipartBuilder.a(key, value);
        }
        //parse file
        a0 data = a0.c(u.c(request.getContentType()), new File(request.getFilePath()));
        multipartBuilder.b(request.getFieldName(), request.getFileName(), data);

        z.a builder = new z.a().h(request.getUrl()).f(multipartBuilder.d());
        applyHeaders(builder, request);
        return builder.b();
    }

    public static z buildPostRequest(PostRequest request) {
        z.a builder = new z.a();
        builder.h(request.getUrl());
        applyHeaders(builder, request);
        return builder.b();
    }

    public static z buildBytesPostRequest(BytesPostRequest request) {
        z.a builder = new z.a();
        builder.h(request.getUrl());
        // With a null type the body's b() returns null, so any content type has to come from the
        // request headers.
        BytesRequestBody requestBody = new BytesRequestBody(null, request.getPostData());
        builder.f(requestBody);
        applyHeaders(builder, request);
        return builder.b();
    }

    private static void applyHeaders(z.a builder, HttpRequest request) {
        if (request.getCache() != null) {
            throw null;
        }
        // Headers are applied in list order. A null or empty list adds nothing.
        List<Header> headers = request.getHeaders();
        if (headers == null || headers.size() == 0) {
            return;
        }
        for (Header header : headers) {
            builder.a(header.getName(), header.getValue());
        }
    }

    /**
     * One Header per entry, keeping the response's order and any repeated names.
     */
    private Header[] extractHeaders(b0 response) {
       r headers = response.q();
       int len = headers.f();
       Header[] transHeaders = new Header[len];
       for (int i = 0; i < len; i++) {
           String name = headers.c(i);
           String value = headers.g(i);
           transHeaders[i] = new Header(name, value);
       }
       return transHeaders;
    }

    /**
     * The shared client is returned untouched unless a request option differs from it, so plain
     * requests build no new client.
     */
    private w buildClient(HttpRequest request) {
        w.b_2 builder = null;

        if (!request.isFollowRedirects()) {
            builder = httpClient.p()
                    .g(false)
                    .h(false);
        }

        if (request.getRetryCount() != 0) {
            if (builder == null) {
                builder = httpClient.p();
            }
            builder.j(request.getRetryCount(), TimeUnit.MILLISECONDS)
                    .e(request.getRetryCount(), TimeUnit.MILLISECONDS)
                    .l(request.getRetryCount(), TimeUnit.MILLISECONDS);
        }

        if (request.isUseCookieStore()) {
            if (builder == null) {
                builder = httpClient.p();
            }
            builder.f(m.a);
        }

        if (builder == null) {
            return httpClient;
        }
        return builder.c();
    }

    @Override
    public HttpResponse execute2(HttpRequest request) {
        z httpReq = null;
        if (request instanceof PostRequest) {
            httpReq = buildPostRequest((PostRequest) request);
        } else if (request instanceof BytesPostRequest) {
            httpReq = buildBytesPostRequest((BytesPostRequest) request);
        } else if (request instanceof MultipartRequest) {
            httpReq = buildMultipartRequest((MultipartRequest) request);
        } else if (request instanceof GetRequest) {
            httpReq = buildGetRequest((GetRequest) request);
        }
        // Request types not matched above return null without any network call.
        return httpReq != null ? performCall(httpReq, request) : null;
    }

    @Override
    public void clearCache() {
        // Only acts when g() is a ResponseCache. Otherwise nothing happens.
        if (httpClient != null && httpClient.g() instanceof ResponseCache) {
            ((ResponseCache) httpClient.g()).clear();
        }
    }

    @Override
    public void release() {

    }
}
