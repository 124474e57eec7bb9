/*
 * Holds an ad entry filled from a JSON object by parseJson; the logid key is stored as logId, and
 * only the link is exposed through a getter.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {

    private String id;

    private String title;

    private String image;

    private String link;

    private String logId;

    public String getLink() {
        return link;
    }

    public void parseJson(JSONObject adObj) throws JSONException {
        // A null object returns early and leaves every field as it was, so no exception is raised.
        if (adObj == null) {
            return;
        }
        id = adObj.optString("id");
        title = adObj.optString("title");
        image = adObj.optString("image");
        link = adObj.optString("link");
        logId = adObj.optString("logid");
    }
}
