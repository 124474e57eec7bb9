package app.net.client;

import c.H;
import c.y;

import d.g;

import java.io.IOException;

public class BytesRequestBody extends H {
    private byte[] content;
    private y mediaType;

    /**
     * content must not be null, and the array is kept by reference, so later changes to it change
     * what is written. param may be null.
     */
    public BytesRequestBody(y param, byte[] content) {
        if (content == null)
            throw new NullPointerException("content == null");
        this.content = content;
        mediaType = param;
    }

    @Override
    public long a() throws IOException {
        return super.a();
    }

    @Override
    public y b() {
        return mediaType;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public void a(g sink) throws IOException {
        // Writes the whole array on every call.
        sink.write(content, 0, content.length);
    }
}
