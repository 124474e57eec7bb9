/*
 * POST request whose body is a raw byte array; the executor sends the array unchanged with no
 * content type of its own.
 */
package app.http.request;

import java.net.URLDecoder;

public class BytesPostRequest extends HttpRequest {

    private byte[] postData;

    public BytesPostRequest(String url, byte[] contentData) {
        super(url);
        postData = contentData;
    }

    /**
     * Any failure is caught, so the result holds whatever was appended before it.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        try {
            String charsetName = getCharset();
            builder.append(URLDecoder.decode(getUrl(), charsetName));
            byte[] postData = getPostData();
            // Only bodies under 1024 bytes are shown. The bytes are turned into text with the
            // platform default charset and then URL-decoded with the request charset.
            if (postData != null && postData.length < 1024) {
                String postDateStr = new String(postData);
                postDateStr = URLDecoder.decode(postDateStr, charsetName);
                builder.append("\n");
                builder.append("postData: ");
                builder.append(postDateStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public byte[] getPostData() {
        return postData;
    }
}
