/*
 * Base for executable requests: it holds headers checked on entry, a redirect flag and a cookie
 * flag. toString() gives the URL-decoded with the request charset.
 */
package app.http.request;

import app.http.client.Header;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class HttpRequest extends RequestBase {

    public HttpRequest(String url) {
        super(url);
    }

    /**
     * Keeps the order of addition and duplicate names. getHeaders() returns this list itself, so
     * entries added through it skip checkHeader().
     */
    private List<Header> headers = new ArrayList<Header>();
    /**
     * When false, the executor derives a client that follows no redirects.
     */
    private boolean followRedirects = true;
    /**
     * When true, the executor derives a client with CookieJar.NO_COOKIES.
     */
    private boolean useCookieStore = false;

    private void addHeaderUnchecked(String name, String value) {
        this.headers.add(new Header(name, value));
    }

    /**
     * The name must be non-empty and hold only chars 0x20 to 0x7e. The value follows the same
     * range but also allows tab. For example, a value of "a\nb" fails at index 1.
     */
    private void checkHeader(String name, String value) {
        Objects.requireNonNull(name, "name == null");

        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char ch = name.charAt(i);
            if ((ch <= '\u001f') || (ch >= '\u007f')) {
                throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in header name: %s", new Object[]{Integer.valueOf(ch), Integer.valueOf(i), name}));
            }
        }
        Objects.requireNonNull(value, "value == null");

        length = value.length();
        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            if ((((ch <= '\u001f') && (ch != '\t')) || (ch >= '\u007f'))) {
                throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in %s value: %s", new Object[]{Integer.valueOf(ch), Integer.valueOf(i), name, value}));
            }
        }
    }

    public HttpRequest addHeader(String name, String value) {
        checkHeader(name, value);
        addHeaderUnchecked(name, value);
        return this;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public boolean isUseCookieStore() {
        return useCookieStore;
    }

    @Override
    public String toString() {
        String result = "";
        try {
            String charsetName = getCharset();
            result = URLDecoder.decode(getUrl(), charsetName);
        } catch (Exception e) {
            e.printStackTrace();
            // RequestBase does not override toString(), so a failed decode, including one caused
            // by a null URL, yields Object's class-name form.
            return super.toString();
        }
        return result;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }
}
