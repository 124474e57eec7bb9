/*
 * Holds the content of a prompt dialog, namely id, title, image URL, jump link and log id, filled
 * from a JSON object by initizlize and exposed through getters.
 */
package com.evtanix.plat.kaihu.model;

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
    public void initizlize(JSONObject json) throws JSONException {
        // A null object leaves every field null; getString throws JSONException when any of the
        // five keys is missing, and fields read before that key stay set.
        if(json != null){
            id = json.getString("id");
            title = json.getString("title");
            imageUrl = json.getString("image");
            jumpUrl = json.getString("link");
            logId = json.getString("logid");
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
