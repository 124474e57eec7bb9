/*
 * Keeps one process-wide list of allowed hosts, parsed from a module's white list text. Every
 * parse replaces the previous list.
 */
package com.pingan.core.happy.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The host white list of a module ({"hosts":[...]} or a plain JSON array of hosts). */
public class URLInterceptor {

    private static URLInterceptor sInstance;
    private final List<String> hosts = new ArrayList<String>();

    public static synchronized URLInterceptor getInstance() {
        if (sInstance == null) {
            sInstance = new URLInterceptor();
        }
        return sInstance;
    }

    public void parseInterceptorStr(String json) throws JSONException {
        // The list is cleared first, so text that throws leaves none of the hosts from the earlier
        // parse.
        hosts.clear();
        String text = json.trim();
        // Text that starts with "[" is read as the array itself; anything else must be an object,
        // and its "hosts" member is used. For example, {"hosts":["a.com"]} and ["a.com"] both give
        // one host.
        JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("hosts");
        // An object without a "hosts" array leaves the list empty instead of failing.
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            hosts.add(array.getString(i));
        }
    }

}
