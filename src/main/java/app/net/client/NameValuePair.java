/*
 * Holds one header name and value, as built by HeaderRequest and parseHeaders; toString joins them
 * as name=value, e.g. Accept=text/html.
 */
package app.net.client;

import java.io.Serializable;

public class NameValuePair implements Serializable {
    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name + "=" + this.value;
    }
}
