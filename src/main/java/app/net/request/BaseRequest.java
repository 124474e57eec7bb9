/*
 * Base state for every request: URL, encoding, timeout in milliseconds, tag, listener, cache
 * entry, a retry budget and a cyclic short id. OkHttpStack reads the timeout and cache entry,
 * calls recordTimestamp on each attempt, and uses canRetry with consumeRetry to bound retries. The
 * nested callback interfaces pass either a message or the whole HttpResponse.
 */
package app.net.request;

import app.net.cache.CacheEntry;
import app.http.response.HttpResponse;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {
    /**
     * Shared by all instances, and changed only inside nextRequestId under the class lock.
     */
    private static short sequenceCounter = 0;
    /**
     * Transient, so a deserialized request has no cache entry, and addHeaders then adds no
     * validators from it.
     */
    private transient CacheEntry cacheEntry;
    private String encoding;
    private ResultCallback listener;
    private boolean cacheable;
    private short requestId;
    /**
     * Retries left. OkHttpStack retries after an IOException only while this is above 0, and each
     * retry subtracts one.
     */
    private int retryCount;
    private String tag;
    /**
     * In milliseconds; 0 keeps the client's own timeouts.
     */
    private int timeout;
    /**
     * Epoch milliseconds of the latest attempt, rewritten on every retry.
     */
    private long timestamp;
    private String url;

    public BaseRequest(String url) {
        this.encoding = "UTF-8";
        this.retryCount = 0;
        this.cacheable = true;
        this.timeout = 0;
        this.url = url;
        this.requestId = nextRequestId();
    }

    /**
     * Ids run from 0 to 32766 and then restart. After 32766 is returned the counter holds 32767,
     * so the next call resets it and returns 0. The reset keeps the short from overflowing to a
     * negative value.
     */
    private static synchronized short nextRequestId() {
        if (sequenceCounter >= 32767) {
            sequenceCounter = 0;
        }
        return sequenceCounter++;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public BaseRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public CacheEntry getCacheEntry() {
        return this.cacheEntry;
    }

    public String getEncoding() {
        return encoding;
    }

    public ResultCallback getListener() {
        return listener;
    }

    /**
     * Never returns null; a missing tag reads as an empty string.
     */
    public String getTag() {
        if (tag == null) {
            return "";
        }
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public boolean canRetry() {
        return this.retryCount > 0;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    public void recordTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void consumeRetry() {
        this.retryCount--;
    }

    public BaseRequest setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * onError and onSucc are final no-ops, and onResponse does nothing unless a subclass
     * overrides it.
     */
    public static class AbstractResponseCallback implements ResponseCallback2 {
        @Override
        public final void onError(int code, String message) {

        }

        @Override
        public void onResponse(HttpResponse httpResponse) {

        }

        @Override
        public final void onSucc(String message) {

        }
    }

    /**
     * Adds a callback that receives the full HttpResponse.
     */
    public interface ResponseCallback2 extends ResultCallback {
        void onResponse(HttpResponse httpResponse);
    }

    public interface ResultCallback {
        void onError(int code, String message);

        void onSucc(String message);
    }
}
