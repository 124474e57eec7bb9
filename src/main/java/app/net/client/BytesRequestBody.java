/*
 * Sends a fixed byte array as an OkHttp request body. contentLength reports the array length, and
 * writeTo writes the whole array every time, so the same body can be sent again on a retry. The
 * media type may be null.
 */
package app.net.client;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import java.io.IOException;

public class BytesRequestBody extends RequestBody {
    private byte[] content;
    private MediaType mediaType;

    public BytesRequestBody(MediaType param, byte[] content) {
        if (content == null)
            throw new NullPointerException("content == null");
        this.content = content;
        mediaType = param;
    }

    @Override
    public long contentLength() throws IOException {
        return content.length;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, 0, content.length);
    }
}
