/*
 * Runs SDK requests through OkHttp and turns the results into HttpResponse objects. execute3 picks
 * a builder by request type, and executeRequest sends the built Request with a client adjusted per
 * request by buildClientFor. It then fills in the result type, body or stream, headers and status
 * code, and traces both sides. All calls share one base client, per-request variants are derived
 * from it through newBuilder, and clearCache works on that base client's cookie jar.
 */
package com.evtanix.plat.kaihu.sdk.http;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.http.request.ByteArrayPostRequest;
import com.evtanix.plat.kaihu.sdk.http.request.GetRequest;
import com.evtanix.plat.kaihu.sdk.http.request.HeadRequest;
import com.evtanix.plat.kaihu.sdk.http.request.HeaderRequest;
import com.evtanix.plat.kaihu.sdk.http.request.ParamRequest;
import com.evtanix.plat.kaihu.sdk.core.common.response.HttpResponse;
import com.evtanix.plat.kaihu.sdk.core.cookie.ClearableCookieJar;
import com.evtanix.plat.kaihu.sdk.util.HttpUtils;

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

public class OkHttpExecutor implements HttpExecutor {

    OkHttpClient client;


    public OkHttpExecutor(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Uses addHeader, so every header with a repeated name is sent rather than replaced; a null or
     * empty list adds nothing.
     */
    private static void addHeaders(Request.Builder requestBuilder, HeaderRequest req) {
        List<Header> headerList = req.getHeaders();

        if (headerList != null && headerList.size() != 0) {
            for (Header header : headerList) {
                requestBuilder.addHeader(header.getName(), header.getValue());
            }
        }
    }

    public static Request buildGetRequest(GetRequest request) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(request.getUrl());
        addHeaders(requestBuilder, request);
        return requestBuilder.build();
    }

    /**
     * No method is set, so OkHttp sends this as a GET without a body.
     */
    public static Request buildFormRequest(HeadRequest request) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(request.getUrl());
        addHeaders(requestBuilder, request);
        return requestBuilder.build();
    }

    public static Request buildRawBodyRequest(ByteArrayPostRequest request) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(request.getUrl());
        // The body carries no media type, so any Content-Type must come from the request's own
        // headers.
        requestBuilder.post(new ByteArrayRequestBody(null, request.getPostData()));
        addHeaders(requestBuilder, request);
        return requestBuilder.build();
    }

    public static Request buildMultipartRequest(final ParamRequest request) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        Map<String, String> params = request.getParams();
        // Pairs with an empty key or an empty value are left out of the form.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                bodyBuilder.addFormDataPart(key, value);
            }

        }
        // The file part reads the path in getExtraValue, is typed by the media type string in
        // getParamNote, and is sent under the field getExtraKey with the filename getParamTitle.
        RequestBody formBody = RequestBody.create(MediaType.parse(request.getParamNote()), new File(request.getExtraValue()));
        bodyBuilder.addFormDataPart(request.getExtraKey(), request.getParamTitle(), formBody);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(request.getUrl());
        requestBuilder.post(bodyBuilder.build());
        addHeaders(requestBuilder, request);
        return requestBuilder.build();
    }

    /**
     * Fills one HttpResponse per attempt and traces the request, the response and any exception
     * each time, even before a retry. If an IOException occurs while the request reports itself in
     * use, the request is released and the same Request is sent again by recursion, and that
     * attempt's result is returned.
     */
    private HttpResponse executeRequest(Request uriReq, HeaderRequest req) {
        HttpResponse mUriResponse = new HttpResponse(req);
        boolean needRetry = false;
        int responseCode = 0;
        req.updateTimestamp();
        IOException exception = null;
        Response httpRsp;
        try {
            httpRsp = this.buildClientFor(req).newCall(uriReq).execute();
            responseCode = httpRsp.code();
            // Only 200 and 206 count as success; any other status sets ERR_TYPE_SERVER and closes
            // the response, though its headers are still recorded below.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                mUriResponse.setResultType(HttpResponse.ResultType.ERR_TYPE_SERVER);
                httpRsp.close();
            } else {
                if (req instanceof GetRequest) {
                    // GET responses are handed over as an open stream, so the body stays open
                    // until the consumer reads or closes it.
                    mUriResponse.setInputStream(httpRsp.body().byteStream());
                    String length = httpRsp.header("Content-Length");
                    // An absent header leaves the length unset. An unparsable one, such as "abc",
                    // falls back to OkHttp's body length, which may be -1 when it is unknown.
                    if (!TextUtils.isEmpty(length)) {
                        try {
                            mUriResponse.setContentLength(Long.valueOf(length));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            mUriResponse.setContentLength(httpRsp.body().contentLength());
                        }
                    }
                } else {
                    // Other request types read the whole body into memory, which also closes it,
                    // and take the byte count as the length.
                    byte[] result = httpRsp.body().bytes();
                    mUriResponse.setData(result);
                    mUriResponse.setContentLength(result.length);
                }
                mUriResponse.setResultType(HttpResponse.ResultType.SUCC_TYPE);
            }
            mUriResponse.setHeaders(this.parseHeaders(httpRsp));
            // The header length is the character count of the Headers text form, which has one
            // "name: value" line per header.
            mUriResponse.setHeaderLength(httpRsp.headers().toString().length());
        } catch (IOException e) {
            exception = e;
            // When the call throws, the code stays 0; a SocketTimeoutException maps to
            // ERR_TYPE_TIMEOUT and any other IOException to ERR_TYPE_NETWORK.
            if (!req.isInUse()) {
                if (e instanceof SocketTimeoutException) {
                    mUriResponse.setResultType(HttpResponse.ResultType.ERR_TYPE_TIMEOUT);
                } else {
                    mUriResponse.setResultType(HttpResponse.ResultType.ERR_TYPE_NETWORK);
                }
            } else {
                req.release();
                needRetry = true;
            }
        }
        mUriResponse.setResponseCode(responseCode);
        mUriResponse.markFinished();

        HttpUtils.traceRequest(req);
        HttpUtils.traceResponse(mUriResponse);
        if (exception != null) {
            HttpUtils.traceException(req, exception);
        }

        return needRetry ? this.executeRequest(uriReq, req) : mUriResponse;
    }

    /**
     * 构造出具体执行的httpclient,根据是否跟随重定向、超时时间和是否忽略cookie来做单独的设置
     *
     * @param httpReq httpreq
     * @return okhttpclient
     */
    private OkHttpClient buildClientFor(HeaderRequest httpReq) {
        OkHttpClient.Builder clientBuilder = null;
        // Requests that do not allow a body have both plain and TLS redirects turned off for this
        // call.
        if (!httpReq.isAllowBody()) {
            clientBuilder = client.newBuilder().followRedirects(false).followSslRedirects(false);
        }
        // A non-zero retry count is applied as the read, connect and write timeout in
        // milliseconds, so a count of 3000 gives 3 s for each.
        if (httpReq.getRetryCount() != 0) {
            if (clientBuilder == null) {
                clientBuilder = client.newBuilder();
            }

            clientBuilder.readTimeout(httpReq.getRetryCount(), TimeUnit.MILLISECONDS).connectTimeout(httpReq.getRetryCount(), TimeUnit.MILLISECONDS).writeTimeout(httpReq.getRetryCount(), TimeUnit.MILLISECONDS);
        }

        if (httpReq.isIgnoreCache()) {
            if (clientBuilder == null) {
                clientBuilder = client.newBuilder();
            }

            // Cookies are neither sent nor stored for this call, and the shared jar is left
            // untouched.
            clientBuilder.cookieJar(CookieJar.NO_COOKIES);
        }

        return clientBuilder != null ? clientBuilder.build() : client;
    }

    @Override
    public HttpResponse execute3(HeaderRequest request) {
        HttpResponse response = null;
        Request okHttpRequest = null;

        // The checks run in this order and the first matching type wins; any other type yields
        // null without a network call.
        if (request instanceof HeadRequest) {
            okHttpRequest = OkHttpExecutor.buildFormRequest((HeadRequest) request);
        } else if (request instanceof ByteArrayPostRequest) {
            okHttpRequest = OkHttpExecutor.buildRawBodyRequest((ByteArrayPostRequest) request);
        } else if (request instanceof ParamRequest) {
            okHttpRequest = OkHttpExecutor.buildMultipartRequest((ParamRequest) request);
        } else if (request instanceof GetRequest) {
            okHttpRequest = OkHttpExecutor.buildGetRequest((GetRequest) request);
        }

        if (okHttpRequest != null) {
            response = executeRequest(okHttpRequest, request);
        }

        return response;
    }

    @Override
    public void shutdown() {

    }

    /**
     * Keeps OkHttp's header order and repeated names, with one Header per entry.
     */
    private Header[] parseHeaders(Response httpRsp) {
        Headers headers = httpRsp.headers();
        Header[] realHeaders = new Header[headers.size()];
        for (int i = 0, size = headers.size(); i < size; i++) {
            String key = headers.name(i);
            String value = headers.value(i);
            realHeaders[i] = new Header(key, value);
        }

        return realHeaders;
    }

    @Override
    public void clearCache() {
        if (client == null) return;
        // Only a ClearableCookieJar is cleared; any other jar, including the default one that
        // stores nothing, is left alone.
        if (client.cookieJar() instanceof ClearableCookieJar) {
            ClearableCookieJar curr = (ClearableCookieJar) client.cookieJar();
            curr.clear();
        }
    }
}
