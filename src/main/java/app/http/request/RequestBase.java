/*
 * Common request state: a short id per instance, a retry budget, a charset, a listener and a tag.
 * It also holds an optional transient cache entry and a start time that the executor sets before
 * each attempt.
 */
package app.http.request;

import app.net.cache.CacheEntry;
import app.http.response.HttpResponse;

import java.io.Serializable;

public abstract class RequestBase implements Serializable {

    /**
     * Shared by all instances and advanced only inside the synchronized nextSequence().
     */
    private static short idSequence = 0;

    /**
     * Not serialized, so it is null after deserialization.
     */
    private transient CacheEntry cache;

    private int retryCount = 0;
    /**
     * canRetry() tests this value and consumeRetry() decrements it; retryCount is read separately
     * through getRetryCount().
     */
    private int retryLeft = 0;
    /**
     * Charset used by toString() when URL-decoding.
     */
    private String charset = "UTF-8";

    private StringCallback listener;
    private String tag;

    private String url;
    private boolean cacheEnabled = true;

    private long startTime;
    private short id;

    public RequestBase(String url) {
        this.id = this.nextSequence();
        this.url = url;
    }

    // wraps back to 0 before exceeding the short range
    private static synchronized short nextSequence() {
        if (idSequence >= 32767) {
            idSequence = 0;
        }
        return idSequence++;
    }

    public void consumeRetry() {
        retryLeft--;
    }

    public void setListener(StringCallback callback) {
        listener = callback;
    }

    public void setCharset(String newCharset) {
        charset = newCharset;
    }

    public CacheEntry getCache() {
        return cache;
    }

    public RequestBase setTag(String aTag) {
        tag = aTag;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public StringCallback getListener() {
        return listener;
    }

    /**
     * A null tag reads back as an empty string.
     */
    public String getTag() {
        return tag == null ? "" : tag;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean canRetry() {
        return retryLeft > 0;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    //---------------- nested ----------------

    public static class EmptyResponseCallback implements ResponseCallback {
        @Override
        public void onResponse(HttpResponse response) {
            // empty impl
        }

        @Override
        public final void onSucc(String rspData) {
            // empty impl
        }

        @Override
        public final void onError(int type, String msg) {
            // empty impl
        }
    }

    public interface ResponseCallback extends StringCallback {
        void onResponse(HttpResponse response);
    }

    public interface StringCallback {

        void onSucc(String rspData);

        void onError(int type, String msg);
    }
}
