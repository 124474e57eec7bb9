/*
 * Name and value pair, never changed after construction, used for request headers and for headers
 * copied from responses.
 */
package app.http.client;

import java.io.Serializable;

public class Header implements Serializable {

    private String name;
    private String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
