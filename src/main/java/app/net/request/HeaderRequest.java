/*
 * Keeps an ordered, validated list of request headers, plus the redirect and close-connection
 * flags that OkHttpStack reads. addHeader appends and so allows repeats. setHeader first drops
 * every header with the same name, ignoring case, and then appends. Both validate first, so a
 * rejected header never changes the list. toString gives the URL decoded with the request's
 * encoding, for logging.
 */
package app.net.request;

import app.net.client.NameValuePair;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class HeaderRequest extends BaseRequest {
    private boolean closeConnection = false;
    /**
     * getHeaders returns this list itself, and OkHttpStack copies it into the request in this
     * order.
     */
    private List<NameValuePair> headers = new ArrayList<>();
    private boolean followRedirects = true;

    public HeaderRequest(String url) {
        super(url);
    }

    private void addHeaderEntry(String key, String value) {
        this.headers.add(new NameValuePair(key, value));
    }

    /**
     * A null name or value throws NullPointerException, and an empty name throws
     * IllegalArgumentException. Names may only hold characters 32 to 126; values may also hold
     * tab. E.g. value "a\nb" fails at index 1, reported as 0x0a.
     */
    private void validateHeader(String name, String value) {
        if (name == null) {
            throw new NullPointerException("name == null");
        } else if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        } else {
            int length = name.length();
            for (int i = 0; i < length; i++) {
                char c = name.charAt(i);
                if (c <= 31 || c >= 127) {
                    throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in header name: %s", new Object[] {Integer.valueOf(c), Integer.valueOf(i), name}));
                }
            }
            if (value == null) {
                throw new NullPointerException("value == null");
            }
            int valueLength = value.length();
            for (int i = 0; i < valueLength; i++) {
                char c = value.charAt(i);
                // tab is the only control character allowed in a header value
                if ((c <= 31 && c != 9) || c >= 127) {
                    throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in %s value: %s", new Object[] {Integer.valueOf(c), Integer.valueOf(i), name, value}));
                }
            }
        }
    }

    public HeaderRequest addHeader(String key, String value) {
        validateHeader(key, value);
        addHeaderEntry(key, value);
        return this;
    }

    public void setHeader(String key, String value) {
        validateHeader(key, value);
        removeHeader(key);
        addHeaderEntry(key, value);
    }

    /**
     * Removing through the iterator drops every match in one pass without skipping elements.
     */
    private void removeHeader(String name) {
        ListIterator<NameValuePair> lit = this.headers.listIterator();
        while (lit.hasNext()) {
            NameValuePair next = lit.next();
            if (name.equalsIgnoreCase(next.getName())) {
                lit.remove();
            }
        }
    }

    public List<NameValuePair> getHeaders() {
        return this.headers;
    }

    public boolean isCloseConnection() {
        return this.closeConnection;
    }

    public boolean isFollowRedirects() {
        return this.followRedirects;
    }

    /**
     * Decodes + and %XX escapes, e.g. "a%20b+c" becomes "a b c". A malformed escape or an unknown
     * encoding falls back to Object's toString.
     */
    @Override
    public String toString() {
        try {
            String encoding = getEncoding();
            return URLDecoder.decode(getUrl(), encoding);
        } catch (Exception e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
