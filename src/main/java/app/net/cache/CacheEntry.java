package app.net.cache;

/**
 * Validators of a cached response: sent back as If-None-Match and If-Modified-Since.
 */
public class CacheEntry {
    public String etag;
    /**
     * Epoch milliseconds; 0 or less means unknown.
     */
    public long lastModified;
}
