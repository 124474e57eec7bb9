package app.http.request;

/**
 * POST request. The executor sends it with the URL and headers and an empty body.
 */
public class PostRequest extends HttpRequest {

    public PostRequest(String url) {
        super(url);
    }
}
