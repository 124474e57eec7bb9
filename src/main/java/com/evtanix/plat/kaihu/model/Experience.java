/*
 * Reads a tree of id/name nodes from JSON, building one Experience per node with its nested
 * children.
 */
package com.evtanix.plat.kaihu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户信息录入的从业经验和专业知识
 */
public class Experience implements JsonSerializable {

    private List<Experience> childs;
    private String id;
    private String name;

    public List<Experience> getChilds() {
        return childs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Recurses through "child" arrays, so the tree depth equals the JSON nesting depth. A null
     * argument leaves the object untouched.
     */
    @Override
    public void initizlize(JSONObject json) throws JSONException {
        if (null == json) {
            return;
        }
        id = json.optString("id");
        name = json.optString("name");
        JSONArray array = json.optJSONArray("child");
        if (null != array) {
            int len = array.length();
            // childs stays null when "child" is absent, and becomes an empty list when the array
            // is empty.
            childs = new ArrayList<>(len);
            for (int idx = 0; idx < len; ++idx) {
                Experience child = new Experience();
                // getJSONObject throws JSONException for a non-object element, which aborts the
                // whole parse.
                child.initizlize(array.getJSONObject(idx));
                childs.add(child);
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
