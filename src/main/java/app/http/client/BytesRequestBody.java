/*
 * Wraps a byte array as an OkHttp request body. The constructor keeps the array as given,
 * contentLength() reports its length, and writeTo() writes every byte to the sink in one call.
 */
package app.http.client;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.IOException;
import java.util.Objects;

public class BytesRequestBody extends RequestBody {

    private byte[] contentLength;
    private MediaType contentType;

    public BytesRequestBody(final MediaType contentType, byte[] content) {
        // Content is rejected when null. contentType may be null, and contentType() then returns null.
        Objects.requireNonNull(content, "content == null");
        this.contentLength = content;
        this.contentType = contentType;
    }

    @Override
    public long contentLength() throws IOException {
        return contentLength.length;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(contentLength,  0, contentLength.length);
    }

    /**
     * Returns the stored array itself, so changing its contents changes what a later writeTo()
     * sends.
     */
    public byte[] getBytes() {
        return contentLength;
    }
}
