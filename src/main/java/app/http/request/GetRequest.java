package app.http.request;

/**
 * GET request. The executor passes its response body on as an unread stream.
 */
public class GetRequest extends HttpRequest {

    public GetRequest(String url) {
        super(url);
    }
}
