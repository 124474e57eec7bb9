package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo {
    private String title;

    private String image;

    private String link;

    /**
     * Missing keys become empty strings. A null jsonObj throws NullPointerException.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        title = jsonObj.optString("title");
        image = jsonObj.optString("image");
        link = jsonObj.optString("link");
    }
}
