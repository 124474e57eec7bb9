/*
 * Carries a raw byte body, which OkHttpStack posts unchanged with no media type. toString is for
 * logs: the decoded URL and, when the body is under 1024 bytes, a second line with the body
 * decoded too.
 */
package app.net.request;

import java.net.URLDecoder;

public class PostRequest extends HeaderRequest {
    private byte[] body;

    public PostRequest(String url, byte[] postData) {
        super(url);
        this.body = postData;
    }

    public byte[] getBody() {
        return this.body;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        try {
            String encoding = getEncoding();
            builder.append(URLDecoder.decode(getUrl(), encoding));
            byte[] postData = getBody();
            // The body becomes a String in the platform charset before URL decoding. On any
            // exception the text built so far is returned, so a malformed body still leaves the
            // URL in the log.
            if (postData != null && postData.length < 1024) {
                String decode = URLDecoder.decode(new String(postData), encoding);
                builder.append("\n");
                builder.append("postData: ");
                builder.append(decode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
