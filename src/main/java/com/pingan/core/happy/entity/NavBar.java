/*
 * Holds the tab entries of a tab bar JSON object in their listed order. Each parse replaces the
 * earlier entries and skips array members that are not objects; a missing "tabs" array leaves the
 * list empty.
 */
package com.pingan.core.happy.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's tab bar, read from its tab.json: one entry per tab.
 */
public class NavBar {

    private final List<JSONObject> tabs = new ArrayList<JSONObject>();

    public void parse(JSONObject json) {
        tabs.clear();
        JSONArray array = json.optJSONArray("tabs");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject tab = array.optJSONObject(i);
            if (tab != null) {
                tabs.add(tab);
            }
        }
    }
}
