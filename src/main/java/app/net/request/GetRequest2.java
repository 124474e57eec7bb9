/*
 * Plain GET: OkHttpStack sends only its URL and headers, no body.
 */
package app.net.request;

public class GetRequest2 extends HeaderRequest {
    public GetRequest2(String url) {
        super(url);
    }
}
