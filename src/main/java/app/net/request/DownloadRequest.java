package app.net.request;

/**
 * Built like a GET, but a successful body goes to setInputStream instead of setData.
 */
public class DownloadRequest extends HeaderRequest {
    public DownloadRequest(String url) {
        super(url);
    }
}
