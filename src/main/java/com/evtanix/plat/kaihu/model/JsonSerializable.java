/*
 * Common contract for model objects that fill themselves from a JSONObject and can produce one.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可以初始化的json对象
 */
public interface JsonSerializable {

    void initizlize(JSONObject json) throws JSONException;
    JSONObject toJson() throws JSONException;
}
