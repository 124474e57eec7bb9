/*
 * Ordered key/value store for request parameters: put stores any object under a key, and a
 * repeated key replaces the value but keeps its first position. getString renders values with
 * String.valueOf, and toFormString joins the non-null entries into a URL-encoded form body.
 */
package com.pingan.paphone.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters (or headers), kept in the order they were put. */
public class Params {

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        // A missing key and a key stored with null both yield null, not the string "null".
        return value == null ? null : String.valueOf(value);
    }

    public Iterator<String> keys() {
        return values.keySet().iterator();
    }

    /** The string values as a form body: k1=v1&k2=v2, URL-encoded. */
    public String toFormString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            // Null values are skipped entirely, so put("a", null) contributes neither the key nor
            // '=' to the body.
            if (e.getValue() == null) {
                continue;
            }
            // The separator goes before every written pair but the first; e.g. {a=1, b=null, c="x
            // y"} gives a=1&c=x+y.
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
