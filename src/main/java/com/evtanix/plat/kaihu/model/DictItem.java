package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dictionary entry (Dict) under the names the identity form uses: code is the key, name the
 * value shown. Read from a dictionary answer's entry ("code"/"name", or "key"/"value").
 */
public class DictItem extends Dict implements JsonSerializable {

    public String getCode() {
        return getKey();
    }

    public void setCode(String code) {
        setKey(code);
    }

    public String getName() {
        return getValue();
    }

    public void setName(String name) {
        setValue(name);
    }

    @Override
    public void initizlize(JSONObject json) throws JSONException {
        if (json != null) {
            setCode(json.optString("code", json.optString("key")));
            setName(json.optString("name", json.optString("value")));
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("code", getCode()).put("name", getName());
    }
}
