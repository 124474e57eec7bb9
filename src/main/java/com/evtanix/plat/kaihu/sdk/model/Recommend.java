/*
 * Holds one recommended item read from a JSON object: initizlize copies id, title, image and link
 * into fields, and the setters let callers build or edit an item without JSON.
 */
package com.evtanix.plat.kaihu.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐信息实体
 *
 */
public class Recommend implements JsonSerializable {
    private String id;
    private String title;
    private String imgUrl;
    private String jumpAction;
    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getJumpAction() {
        return jumpAction;
    }

    public String getTitle() {
        return title;
    }

    /**
     * There is no null check, so a null argument throws NullPointerException; missing keys become
     * empty strings through optString, so getters return "" rather than null after parsing.
     */
    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optString("id");
        title = jsonObject.optString("title");
        imgUrl = jsonObject.optString("image");
        jumpAction = jsonObject.optString("link");
    }
    
    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJumpAction(String jumpAction) {
        this.jumpAction = jumpAction;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
