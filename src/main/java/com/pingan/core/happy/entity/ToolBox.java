package com.pingan.core.happy.entity;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The module's tool box, read from its tool box json: tool name to its entry.
 */
public class ToolBox {

    private final Map<String, String> tools = new LinkedHashMap<String, String>();

    public void prase(JSONObject json) {
        tools.clear();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            tools.put(key, json.optString(key));
        }
    }
}
