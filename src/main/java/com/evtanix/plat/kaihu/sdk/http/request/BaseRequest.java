/*
 * Holds the state shared by every HTTP request type: the target URL, a charset defaulting to
 * UTF-8, a wrapping 16-bit id, a timestamp, a retry count, a reference count and logging switches.
 * Each constructor call draws a fresh id from a static sequence under a class-wide lock. The log
 * setters return the same instance so calls can be chained.
 */
package com.evtanix.plat.kaihu.sdk.http.request;

import java.io.Serializable;

import com.evtanix.plat.kaihu.sdk.net.http.cache.RequestCache;

public abstract class BaseRequest implements Serializable {

    /** 循环生成的标识 */
    private short id;

    private String url;

    private String charset = "UTF-8";

    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 重试次数
     * */
    private int retryCount = 0;

    /**
     * 引用计数
     */
    private int refCount = 0;

    /**
     * 是否打印日志
     */
    private boolean logEnabled = true;

    /**
     * 日志标签
     */
    private String logTag;

    /**
     * Marked transient, so Java serialization leaves it out and a deserialized request has a null
     * cache.
     */
    private transient RequestCache cache;

    private static short idSequence = 0;

    public BaseRequest(String url) {
        this.url = url;
        this.id = generateId();
    }

    /**
     * Synchronized on the class so concurrent constructors never get the same value.
     * Post-increment returns the old value, so ids run 0 to 32766: a call at 32766 returns 32766
     * and leaves 32767, and the next call resets to 0 and returns 0.
     */
    private static synchronized short generateId() {
        if (BaseRequest.idSequence >= 32767) {
            BaseRequest.idSequence = 0;
        }

        return BaseRequest.idSequence ++;
    }

    public void release() {

        // No floor is applied, and isInUse treats zero and any negative count alike as not in use.
        refCount--;

    }

    public RequestCache getCache() {
        return cache;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * 获取日志标签
     * @return
     */
    public String getLogTag() {
        // A null tag comes back as an empty string, so callers can concatenate it without a null
        // check.
        return this.logTag == null ? "" : this.logTag;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isInUse() {
        return refCount > 0;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * 设置日志标签
     * @param logTag
     * @return
     */
    public BaseRequest setLogTag(String logTag) {
        this.logTag = logTag;
        return this;
    }

    /**
     * 是否打印日志
     * @param openLog
     * @return
     */
    public BaseRequest setLogEnabled(boolean openLog) {
        this.logEnabled = openLog;
        return this;
    }

    /**
     * 更新本次请求的时间戳
     */
    public void updateTimestamp() {
        // Uses wall-clock milliseconds, so the value moves if the device clock is changed.
        this.timestamp = System.currentTimeMillis();
    }
}
