/*
 * Holds the id, title, image, link and log id of a prompt dialog, read from JSON.
 */
package com.evtanix.plat.kaihu.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PromptDialogResource implements JsonSerializable {

    private String id;
    private String title;
    private String imageUrl;
    private String jumpUrl;
    private String logId;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getLogId() {
        return logId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public void initizlize(JSONObject jsonObj) throws JSONException {
        // getString throws JSONException for a missing key, so all five keys are required. Fields
        // read before a missing key keep their new values, and a null object leaves every field
        // null.
        if (null != jsonObj) {
            id = jsonObj.getString("id");
            title = jsonObj.getString("title");
            imageUrl = jsonObj.getString("image");
            jumpUrl = jsonObj.getString("link");

            logId = jsonObj.getString("logid");
        }

    }
}
