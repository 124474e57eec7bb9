/* Stand-in for the AnyChat SDK's JSON package (vendor code, not served): org.json's array with unchecked errors. */
package com.soltetra.anychat.util.json;

/**
 * Offers only length, indexed object reads, put and toString, far fewer members than org.json's
 * JSONArray.
 */
public class JSONArray {
    final org.json.JSONArray json;

    public JSONArray() {
        json = new org.json.JSONArray();
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject o = json.optJSONObject(index);
        return o == null ? null : new JSONObject(o);
    }

    public JSONArray put(Object value) {
        json.put(value instanceof JSONObject ? ((JSONObject) value).json : value);
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
