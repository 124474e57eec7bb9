/*
 * Contract for model objects that fill their fields from a JSONObject through initizlize.
 */
package com.evtanix.plat.kaihu.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSerializable {
    public JSONObject toJson() throws JSONException;
    public void initizlize(JSONObject jsonObj)throws JSONException;
}
