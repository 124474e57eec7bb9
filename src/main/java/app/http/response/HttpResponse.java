/*
 * Carries one call's outcome from the executor to the caller: the executor sets the status, error
 * type, headers and either data or a stream, and the caller reads them back. A streamed body
 * becomes data lazily in getData, so hasData and getData both use up the stream, and
 * getInputStream returns null afterwards.
 */
package app.http.response;

import app.http.client.Header;
import app.http.request.HttpRequest;
import app.net.client.NameValuePair;
import app.net.request.HeaderRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Result of one HTTP call, filled in by DefaultHttpExecutor (HttpRequest) or OkHttpStack
 * (HeaderRequest): the status code, the error type, the headers and either the whole body or,
 * for streamed requests, the open body stream.
 */
public class HttpResponse {
    /**
     * Fixed at construction from the request, so the body is decoded with the charset that request
     * declared.
     */
    private final String charset;
    private int statusCode;
    /**
     * Starts as a network error, so a response the executor never marks as successful reports
     * failure.
     */
    private ErrorType errorType = ErrorType.ERR_TYPE_NETWORK;
    private byte[] data;
    private InputStream inputStream;
    private long contentLength;
    private Header[] headers;
    private int headerLength;
    private long endTime;

    public HttpResponse(HttpRequest request) {
        charset = request.getCharset();
    }

    public HttpResponse(HeaderRequest request) {
        charset = request.getEncoding();
    }

    public enum ErrorType {
        SUCC_TYPE(0, "成功"),
        ERR_TYPE_SERVER(-1, "服务器错误(%d)"),
        ERR_TYPE_TIMEOUT(-2, "网络超时"),
        ERR_TYPE_NETWORK(-3, "网络错误");

        private final int errorCode;
        private final String errorInfo;

        ErrorType(int errorCode, String errorInfo) {
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * The server error holds %d for the status code.
         */
        public String getErrorInfo() {
            // For example, String.format with 500 turns the server entry into 服务器错误(500); the
            // other entries have no placeholder.
            return errorInfo;
        }
    }

    public boolean isSuccess() {
        // Only the error type counts; a set status code alone does not make the call successful.
        return errorType == ErrorType.SUCC_TYPE;
    }

    public boolean hasData() {
        // Goes through getData, so on a streamed response this reads the whole stream.
        byte[] body = getData();
        return body != null && body.length > 0;
    }

    /**
     * The request's charset, for decoding the body.
     */
    public String getCharset() {
        return charset;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The whole body. A streamed body (GET) is read here on the first call, which uses the stream
     * up; a download reads getInputStream instead.
     */
    public byte[] getData() {
        if (data == null && inputStream != null) {
            // try-with-resources closes the stream after reading, whether or not the read fails.
            try (InputStream in = inputStream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                // On a read error the bytes read so far are dropped, data stays null and the
                // response becomes a network error.
                errorType = ErrorType.ERR_TYPE_NETWORK;
            }
            // Cleared either way, so a later call returns the cached bytes or null without reading
            // again.
            inputStream = null;
        }
        return data;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public void setHeaders(NameValuePair[] pairs) {
        // Copies each name and value into a Header in the same order; an empty array gives an
        // empty header array.
        Header[] converted = new Header[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = new Header(pairs[i].getName(), pairs[i].getValue());
        }
        this.headers = converted;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public void markEndTime() {
        // Wall-clock time in epoch milliseconds at the moment of the call.
        endTime = System.currentTimeMillis();
    }

    public long getEndTime() {
        return endTime;
    }
}
