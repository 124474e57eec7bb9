/*
 * Holds one activity entry read from a JSON object: parseJson fills id, title, image and link from
 * keys of the same names, and the two setters let callers replace the link and title afterwards.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityItem {

    private String id;
    private String title;
    private String image;
    private String link;

    public void parseJson(JSONObject obj) throws JSONException {
        id = obj.optString("id");
        title = obj.optString("title");
        image = obj.optString("image");
        link = obj.optString("link");
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
