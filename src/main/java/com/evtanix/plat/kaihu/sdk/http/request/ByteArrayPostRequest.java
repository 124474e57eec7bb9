/*
 * A request whose body is a raw byte array, kept as passed in. toString renders the URL decoded
 * with the request charset and, for short bodies, the body decoded as URL-encoded text, for
 * logging.
 */
package com.evtanix.plat.kaihu.sdk.http.request;

import java.net.URLDecoder;

/**
 * POST请求中携带byte数组
 */
public class ByteArrayPostRequest extends HeaderRequest{

    private byte[] postData;

    /**
     * @param url
     * @param postData 二进制数据
     */
    public ByteArrayPostRequest(String url, byte[] postData) {
        super(url);
        this.postData = postData;
    }

    public byte[] getPostData() {
        return postData;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String charset = getCharset();
            stringBuilder.append(URLDecoder.decode(getUrl(), charset));
            byte[] data = getPostData();
            // A null body, or one of 1024 bytes or more, is left out of the string. new
            // String(data) uses the platform default charset before the URL-decoding step applies
            // the request charset.
            if (data != null && data.length < 1024) {
                String params = URLDecoder.decode(new String(data), charset);
                stringBuilder.append("\n");
                stringBuilder.append("postData: ");
                stringBuilder.append(params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
