package app.http.client;

import e.a0;
import e.u;

import java.io.IOException;
import java.util.Objects;

/**
 * Request body holding the byte array given at construction. The reference is kept as is, so later
 * changes to the array show up in what is sent.
 */
public class BytesRequestBody extends a0 {

    private byte[] contentLength;
    private u contentType;

    public BytesRequestBody(final u contentType, byte[] content) {
        // Content is rejected when null. contentType may be null, and b() then returns null.
        Objects.requireNonNull(content, "content == null");
        this.contentLength = content;
        this.contentType = contentType;
    }

    @Override
    public long a() throws IOException {
        return super.a();
    }

    @Override
    public u b() {
        return contentType;
    }

    @Override
    public void g(f.d_2 sink) throws IOException {
        sink.e(contentLength,  0, contentLength.length);
    }

    public byte[] getBytes() {
        return contentLength;
    }
}
