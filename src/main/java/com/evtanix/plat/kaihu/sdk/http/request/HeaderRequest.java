/*
 * Adds an ordered header list and body and cache flags to the base request. addHeader validates a
 * name and value before appending, so only checked pairs enter the list, and repeated names are
 * kept as separate entries. toString prints the URL decoded with the request charset and falls
 * back to Object's form on failure.
 */
package com.evtanix.plat.kaihu.sdk.http.request;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.evtanix.plat.kaihu.sdk.http.Header;

/**
 * 支持Header以及支持/不支持body的http请求
 *
 */
public abstract class HeaderRequest extends BaseRequest{

    /** http头信息 */
    private List<Header> headers = new ArrayList<Header>();

    /** 请求是否支持body */
    private boolean allowBody = true;

    /** 是否忽略缓存 */
    private boolean ignoreCache = false;


    /**
     * @param url
     */
    public HeaderRequest(String url) {
        super(url);
    }

    /**
     * Appends without replacing, so two addHeader calls with the same name produce two headers.
     */
    private void storeHeader(String name, String value) {
        headers.add(new Header(name, value));
    }

    /**
     * 校验Header名称和值中的字符
     * */
    private void checkHeader(String name, String value) {
        // Names must be non-null, non-empty and printable ASCII (codes 32 to 126). Values allow
        // the same range plus tab (9), and are checked only after the name passes. For example, a
        // value containing a newline (10) throws IllegalArgumentException that reports 0x0a and
        // its index.
        if (name == null) {
            throw new NullPointerException("name == null");
        } else if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        } else {
            int length = name.length();

            int i;
            char c;
            for(i = 0; i < length; ++i) {
                c = name.charAt(i);
                if (c <= 31 || c >= 127) {
                    throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in header name: %s", Integer.valueOf(c), Integer.valueOf(i), name));
                }
            }

            if (value == null) {
                throw new NullPointerException("value == null");
            } else {
                length = value.length();

                for(i = 0; i < length; ++i) {
                    c = value.charAt(i);
                    if ((c <= 31 && c != 9 || c >= 127)) {
                        throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in %s value: %s", Integer.valueOf(c), Integer.valueOf(i), name, value));
                    }
                }
            }
        }
    }

    /**
     * 添加Header
     *
     * @param key
     * @param value
     * @return
     */
    public HeaderRequest addHeader(String key, String value) {
        // Validation runs first, so a rejected pair throws and leaves the header list unchanged.
        checkHeader(key, value);
        storeHeader(key, value);
        return this;
    }

    /**
     * 返回Header列表
     *
     * @return
     */
    public List<Header> getHeaders() {
        // Returns the live list, so changes the caller makes to it alter the headers this request
        // holds.
        return headers;
    }

    /**
     * 返回当前请求忽略缓存
     *
     * @return
     */
    public boolean isIgnoreCache() {
        return ignoreCache;
    }

    /**
     * 返回当前请求是否支持Body
     *
     * @return
     */
    public boolean isAllowBody() {
        return allowBody;
    }

    /**
     * 打印url
     *
     * @return
     */
    @Override
    public String toString() {
        try {
            String charset = getCharset();
            // URLDecoder turns '+' into spaces and throws on a bad escape or unknown charset; any
            // such failure falls back to Object.toString.
            return URLDecoder.decode(getUrl(), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
