/* Stand-in for the AnyChat SDK's JSON package (vendor code, not served): org.json's object with unchecked errors. */
package com.soltetra.anychat.util.json;

/**
 * Offers only part of org.json's JSONObject: it has no optJSONObject, optJSONArray, optBoolean,
 * keys, remove or length, and no getters for long, double or boolean.
 */
public class JSONObject {
    final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public boolean has(String name) {
        return json.has(name);
    }

    /**
     * Unlike org.json's get, nested objects and arrays come back as this package's wrappers, which
     * share the underlying org.json value rather than copying it.
     */
    public Object get(String name) {
        try {
            Object value = json.get(name);
            if (value instanceof org.json.JSONObject) {
                return new JSONObject((org.json.JSONObject) value);
            }
            if (value instanceof org.json.JSONArray) {
                return new JSONArray((org.json.JSONArray) value);
            }
            return value;
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String name) {
        try {
            return json.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(String name) {
        try {
            return json.getInt(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(String name) {
        try {
            return new JSONObject(json.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String name) {
        try {
            return new JSONArray(json.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int optInt(String name) {
        return json.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public String optString(String name) {
        return json.optString(name);
    }

    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    public JSONObject put(String name, Object value) {
        try {
            if (value instanceof JSONObject) {
                value = ((JSONObject) value).json;
            } else if (value instanceof JSONArray) {
                value = ((JSONArray) value).json;
            }
            json.put(name, value);
            return this;
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject put(String name, int value) {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, long value) {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, double value) {
        return put(name, (Object) value);
    }

    public JSONObject put(String name, boolean value) {
        return put(name, (Object) value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
