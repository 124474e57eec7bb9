/*
 * Wraps a byte array as an OkHttp request body whose length is the array length and whose write
 * sends the whole array in one call. A null array is rejected when the body is built, while a null
 * media type is kept and returned as it is.
 */
package com.evtanix.plat.kaihu.sdk.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.IOException;

/**
 * 非表单的请求body
 *
 */
public class ByteArrayRequestBody extends RequestBody {
    private byte[] content;

    private MediaType contentType;

    public ByteArrayRequestBody(MediaType contentType, byte[] content) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        this.content = content;
        this.contentType = contentType;
    }

    @Override
    public long contentLength() throws IOException {
        return content.length;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        bufferedSink.write(content, 0, content.length);
    }

    public byte[] getContent() {
        return content;
    }
}
