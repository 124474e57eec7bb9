package app.net.request;

/**
 * Built like a GET, but a successful body goes to setStream instead of setContent.
 */
public class DownloadRequest extends HeaderRequest {
    public DownloadRequest(String url) {
        super(url);
    }
}
