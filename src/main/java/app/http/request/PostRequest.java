package app.http.request;

/**
 * POST request. The executor builds it from the URL and headers only.
 */
public class PostRequest extends HttpRequest {

    public PostRequest(String url) {
        super(url);
    }
}
