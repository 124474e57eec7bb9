package app.net.client;

import android.text.TextUtils;

import c.B;
import c.E;
import c.H;
import c.I;
import c.p;
import c.v;
import c.y;
import c.z;

import com.evtanix.plat.kaihu.util.HttpFactory;

import app.net.cache.CacheEntry;
import app.net.request.DownloadRequest;
import app.net.request.GetRequest2;
import app.net.request.HeaderRequest;
import app.net.request.MultipartRequest;
import app.net.request.PostRequest;
import app.net.response.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.cookie.DateUtils;

/**
 * Converts HeaderRequest subclasses to E requests and runs them on client, retrying after an
 * IOException while the request has retries left.
 */
public class OkHttpStack implements HttpStack {
    B client;

    public OkHttpStack(B okHttpClient) {
        client = okHttpClient;
    }

    /**
     * Returns client itself when the request keeps all defaults. Otherwise a client is built from
     * client.o() with the request's redirect, timeout and close-connection overrides.
     */
    private B configureClient(HeaderRequest request) {
        B.a_2 builder = null;
        if (!request.isFollowRedirects()) {
            builder = client.o();
            builder.a(false);
            builder.b(false);
        }
        // A nonzero request timeout is applied to all three settings, as buildClient does.
        if (request.getTimeout() != 0) {
            if (builder == null) {
                builder = client.o();
            }
            long timeout = request.getTimeout();
            builder.b(timeout, TimeUnit.MILLISECONDS);
            builder.a(timeout, TimeUnit.MILLISECONDS);
            builder.c(timeout, TimeUnit.MILLISECONDS);
        }
        if (request.isCloseConnection()) {
            if (builder == null) {
                builder = client.o();
            }
            builder.a(p.a);
        }
        return builder != null ? builder.a() : client;
    }

    @Override
    public void clearCache() {
        if (client != null && (client.f() instanceof a.c.a.a_2)) {
            ((a.c.a.a_2) client.f()).clear();
        }
    }

    @Override
    public void release() {

    }

    public static E toRequest(GetRequest2 request) {
        E.a_2 builder = new E.a_2();
        builder.b(request.getUrl());
        addHeaders(builder, request);
        return builder.a();
    }

    public static E toRequest(PostRequest request) {
        E.a_2 builder = new E.a_2();
        builder.b(request.getUrl());
        // The media type is null. getBody must not be null, or BytesRequestBody throws
        // NullPointerException.
        builder.a(new BytesRequestBody(null, request.getBody()));
        addHeaders(builder, request);
        return builder.a();
    }

    public static E toRequest(DownloadRequest request) {
        E.a_2 builder = new E.a_2();
        builder.b(request.getUrl());
        addHeaders(builder, request);
        return builder.a();
    }

    public static E toRequest(MultipartRequest request) {
        z.a_2 multipartBuilder = new z.a_2();
        multipartBuilder.a(z.e);
        Map<String, String> params = request.getParams();
        for (String key : params.keySet()) {
            String value = params.get(key);
            // getParams returns the live map, so empty keys or values are checked again here and
            // skipped.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                multipartBuilder.a(key, value);
            }
        }
        // setFile must have been called first; a null path makes new File throw
        // NullPointerException.
        H body = H.a(y.a(request.getMimeType()), new File(request.getFilePath()));
        multipartBuilder.a(request.getFieldName(), request.getFileName(), body);
        E.a_2 builder = new E.a_2();
        builder.b(request.getUrl());
        builder.a(multipartBuilder.a());
        addHeaders(builder, request);
        return builder.a();
    }

    /**
     * Cache validators go into the request's own header list through setHeader, replacing earlier
     * ones, so calling this twice adds no duplicates.
     */
    private static void addHeaders(E.a_2 builder, HeaderRequest request) {
        CacheEntry cacheEntry = request.getCacheEntry();
        if (cacheEntry != null) {
            if (cacheEntry.etag != null) {
                String etag = cacheEntry.etag;
                request.setHeader("If-None-Match", etag);
            }
            if (cacheEntry.lastModified > 0) {
                // lastModified is epoch milliseconds formatted as an HTTP date; a value of 0 or
                // less sends nothing.
                request.setHeader("If-Modified-Since", DateUtils.formatDate(new Date(cacheEntry.lastModified)));
            }
        }
        List<NameValuePair> headers = request.getHeaders();
        if (headers != null && headers.size() != 0) {
            for (NameValuePair header : headers) {
                // Repeated names added with addHeader are all sent, in list order.
                builder.a(header.getName(), header.getValue());
            }
        }
    }

    @Override
    public HttpResponse execute2(HeaderRequest request) {
        HttpResponse response = null;
        E httpRequest = null;
        // Any other request type leaves httpRequest null, and null is returned.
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
     * Each attempt makes a fresh HttpResponse and resets the timestamp. After an IOException with
     * retries left, one retry is used and the method calls itself, so the recursion depth equals
     * retryCount.
     */
    private HttpResponse executeWithRetry(E okRequest, HeaderRequest request) {
        HttpResponse response = new HttpResponse(request);
        request.recordTimestamp();
        boolean retry = false;
        int statusCode = 0;
        IOException exception = null;
        try {
            // Only IOException is caught; any other exception skips the logging below.
            I okResponse = configureClient(request).a(okRequest).execute();
            statusCode = okResponse.m();
            // Only 200 and 206 count as success. Any other status, 304 included, is
            // ERR_TYPE_SERVER, with headers still recorded.
            if (statusCode == 200 || statusCode == 206) {
                if (request instanceof DownloadRequest) {
                    // A download's body goes to setStream. Its length is set from Content-Length
                    // only when that header is present.
                    response.setStream(okResponse.k().k());
                    String lengthString = okResponse.b("Content-Length");
                    if (!TextUtils.isEmpty(lengthString)) {
                        try {
                            response.setContentLength(Long.valueOf(lengthString).longValue());
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            response.setContentLength(okResponse.k().m());
                        }
                    }
                } else {
                    byte[] body = okResponse.k().l();
                    response.setContent(body);
                    response.setContentLength(body.length);
                }
                response.setErrorType(HttpResponse.ErrorType.SUCC_TYPE);
            } else {
                response.setErrorType(HttpResponse.ErrorType.ERR_TYPE_SERVER);
            }
            response.setHeaders(parseHeaders(okResponse));
            // This is the character length of o().toString(), not a byte count.
            response.setHeadersSize(okResponse.o().toString().length());
        } catch (IOException ex) {
            exception = ex;
            // An attempt that will be retried keeps statusCode 0 and no error type.
            if (request != null && request.canRetry()) {
                request.consumeRetry();
                retry = true;
            } else if (exception instanceof SocketTimeoutException) {
                response.setErrorType(HttpResponse.ErrorType.ERR_TYPE_TIMEOUT);
            } else {
                response.setErrorType(HttpResponse.ErrorType.ERR_TYPE_NETWORK);
            }
        }
            // Runs for every attempt, retried ones included, so each attempt is completed and
            // logged separately.
            response.setStatusCode(statusCode);
            response.complete();
            HttpFactory.logRequest(request);
            HttpFactory.logResponse(response);
            if (exception != null) {
                HttpFactory.logError(request,exception);
            }
        return retry ? executeWithRetry(okRequest, request) : response;
    }

    /**
     * Keeps response order and repeated names; no headers gives an empty array.
     */
    private NameValuePair[] parseHeaders(I response) {
        v headers = response.o();
        int size = headers.b();
        NameValuePair[] pairs = new NameValuePair[size];
        for (int i = 0; i < size; i++) {
            String name = headers.a(i);
            String value = headers.b(i);
            pairs[i] = new NameValuePair(name, value);
        }
        return pairs;
    }
}
