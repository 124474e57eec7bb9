/*
 * Runs HttpRequest objects through OkHttp. execute() picks a builder by request type to make an
 * OkHttp Request, and performCall() sends it synchronously on the client chosen by buildClient().
 * performCall() then fills an HttpResponse with the status, the body or a stream, the headers and
 * the timing. On an IOException it calls itself again while the request still has retries left.
 */
package app.http.client;

import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import app.http.request.BytesPostRequest;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.http.request.MultipartRequest;
import app.http.request.PostRequest;
import app.http.response.HttpResponse;

import com.evtanix.plat.kaihu.util.HttpUtils;

import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one client. httpClient is never reassigned here, and per-request options derive a separate
 * client through newBuilder().
 */
public class DefaultHttpExecutor implements HttpExecutor {

    /**
     * Base client for every call; derived clients from buildClient() share its dispatcher, so
     * cancelAll() on it reaches their calls too.
     */
    OkHttpClient httpClient;

    public DefaultHttpExecutor(OkHttpClient client) {
        httpClient = client;
    }

    /**
     * Each attempt makes its own HttpResponse and restarts the request's timer. With retryLeft at
     * 2, three failing attempts occur: the first two each consume one retry and recurse, and only
     * the third sets an error type and is returned.
     */
    private HttpResponse performCall(Request httpReq, HttpRequest request) {

        HttpResponse httpRsp = new HttpResponse(request);
        request.markStartTime();

        // Stays 0 when execute() throws, so network and timeout failures are reported with status
        // 0.
        int statusCode = 0;
        IOException exception = null;
        boolean shouldRetry = false;
        try {
            Response response = buildClient(request).newCall(httpReq).execute();
            statusCode = response.code();

            // Only 200 and 206 count as success; any other code, including other 2xx codes and
            // unfollowed redirects, is marked a server error.
            if (statusCode == HttpURLConnection.HTTP_OK ||
                    statusCode == HttpURLConnection.HTTP_PARTIAL) {

                // Non-GET bodies are read fully into memory, which also closes the body. GET
                // bodies are handed over as an open stream that the caller must read and close.
                if (!(request instanceof GetRequest)) {
                    byte[] data = response.body().bytes();
                    httpRsp.setData(data);
                    httpRsp.setContentLength(data.length);
                } else {
                    httpRsp.setInputStream(response.body().byteStream());
                    String size = response.header("Content-Length");
                    // A missing or empty Content-Length leaves the length unset. An unparsable
                    // value falls back to the body's contentLength().
                    if (!TextUtils.isEmpty(size)) {
                        try {
                            httpRsp.setContentLength(Long.valueOf(size));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            httpRsp.setContentLength(response.body().contentLength());
                        }
                    }
                }
                httpRsp.setErrorType(HttpResponse.ErrorType.SUCC_TYPE);
            } else {
                httpRsp.setErrorType(HttpResponse.ErrorType.ERR_TYPE_SERVER);
                // The body is discarded, but headers are still copied below because the Response
                // object already holds them.
                response.close();
            }

            Header[] transHeaders = extractHeaders(response);
            httpRsp.setHeaders(transHeaders);

            // Measures the character count of the headers' text form, not the bytes received on
            // the wire.
            httpRsp.setHeaderLength(response.headers().toString().length());

        } catch (IOException ioEx) {
            exception = ioEx;
            // When a retry is coming, no error type is set, because the recursive result replaces
            // this response.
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
        httpRsp.setStatusCode(statusCode);
        httpRsp.markEndTime();

        // Logging runs on every attempt, including the ones that will be retried.
        HttpUtils.logRequest(request);
        HttpUtils.logResponse(httpRsp);

        if (exception != null) {
            HttpUtils.logException(request, exception);
        }

        // retry the same request while retries are left
        if (shouldRetry) {
            // The already built Request is reused, so the retry sends the same request.
            return performCall(httpReq, request);
        }

        return httpRsp;
    }

    public static Request buildGetRequest(GetRequest request) {
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        applyHeaders(builder, request);

        return builder.build();
    }

    /**
     * Params with an empty key or value are skipped, and the file part is always added. OkHttp
     * opens the file only when the body is written during the call, so a missing file surfaces as
     * an IOException in performCall(), not here.
     */
    public static Request buildMultipartRequest(final MultipartRequest request) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //parse params
        Map<String, String> params = request.getParams();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            multipartBuilder.addFormDataPart(key, value);
        }
        //parse file
        RequestBody data = RequestBody.create(MediaType.parse(request.getContentType()), new File(request.getFilePath()));
        multipartBuilder.addFormDataPart(request.getFieldName(), request.getFileName(), data);

        Request.Builder builder = new Request.Builder().url(request.getUrl()).post(multipartBuilder.build());
        applyHeaders(builder, request);
        return builder.build();
    }

    public static Request buildPostRequest(PostRequest request) {
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        // OkHttp requires a body for POST, so an empty body is supplied and only the URL and
        // headers carry data.
        builder.post(new BytesRequestBody(null, new byte[0]));
        applyHeaders(builder, request);
        return builder.build();
    }

    public static Request buildBytesPostRequest(BytesPostRequest request) {
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        // With a null type the body's contentType() returns null, so any content type has to come from the
        // request headers.
        BytesRequestBody requestBody = new BytesRequestBody(null, request.getPostData());
        builder.post(requestBody);
        applyHeaders(builder, request);
        return builder.build();
    }

    /**
     * Uses addHeader, so repeated names become separate header lines instead of replacing each
     * other.
     */
    private static void applyHeaders(Request.Builder builder, HttpRequest request) {
        List<Header> headers = request.getHeaders();
        if (headers == null || headers.size() == 0) {
            return;
        }
        for (Header header : headers) {
            builder.addHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Copies the headers in order, one Header per line, so duplicate names survive.
     */
    private Header[] extractHeaders(Response response) {
       Headers headers = response.headers();
       int len = headers.size();
       Header[] transHeaders = new Header[len];
       for (int i = 0; i < len; i++) {
           String name = headers.name(i);
           String value = headers.value(i);
           transHeaders[i] = new Header(name, value);
       }
       return transHeaders;
    }

    /**
     * Derives a client only when a request option differs from the defaults. A non-zero
     * getRetryCount() is applied as the read, connect and write timeout in milliseconds, so 5000
     * gives 5 s each. A true isUseCookieStore() gives the derived client CookieJar.NO_COOKIES, so
     * no cookies are sent or stored.
     */
    private OkHttpClient buildClient(HttpRequest request) {
        OkHttpClient.Builder builder = null;

        if (!request.isFollowRedirects()) {
            builder = httpClient.newBuilder()
                    .followRedirects(false)
                    .followSslRedirects(false);
        }

        if (request.getRetryCount() != 0) {
            if (builder == null) {
                builder = httpClient.newBuilder();
            }
            builder.readTimeout(request.getRetryCount(), TimeUnit.MILLISECONDS)
                    .connectTimeout(request.getRetryCount(), TimeUnit.MILLISECONDS)
                    .writeTimeout(request.getRetryCount(), TimeUnit.MILLISECONDS);
        }

        if (request.isUseCookieStore()) {
            if (builder == null) {
                builder = httpClient.newBuilder();
            }
            builder.cookieJar(CookieJar.NO_COOKIES);
        }

        if (builder == null) {
            return httpClient;
        }
        return builder.build();
    }

    /**
     * Returns null, without any call, for a request type that none of the four branches matches.
     */
    @Override
    public HttpResponse execute(HttpRequest request) {
        Request httpReq = null;
        if (request instanceof PostRequest) {
            httpReq = buildPostRequest((PostRequest) request);
        } else if (request instanceof BytesPostRequest) {
            httpReq = buildBytesPostRequest((BytesPostRequest) request);
        } else if (request instanceof MultipartRequest) {
            httpReq = buildMultipartRequest((MultipartRequest) request);
        } else if (request instanceof GetRequest) {
            httpReq = buildGetRequest((GetRequest) request);
        }
        return httpReq != null ? performCall(httpReq, request) : null;
    }

    @Override
    public void clearCache() {
        // Only acts when the cookie jar is clearable. Otherwise nothing happens.
        if (httpClient != null && httpClient.cookieJar() instanceof ClearableCookieJar) {
            ((ClearableCookieJar) httpClient.cookieJar()).clear();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void cancelAll() {
        httpClient.dispatcher().cancelAll();
    }
}
