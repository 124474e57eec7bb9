/*
 * Holds one recommendation entry (id, title, image URL and jump link), filled either from a server
 * JSON object or through the setters.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommend implements JsonSerializable{

    private String id;

    private String title;

    private String imgUrl;

    /** 跳转链接 */
    private String jumpAction;


    public String getImgUrl() {
        return imgUrl;
    }

    public String getJumpAction() {
        return jumpAction;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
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

    /**
     * Maps "image" to imgUrl and "link" to jumpAction, and missing keys give empty strings. Unlike
     * the other models here, the input is not null-checked.
     */
    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException{
       id = jsonObject.optString("id");
       title = jsonObject.optString("title");
       imgUrl = jsonObject.optString("image");
       jumpAction = jsonObject.optString("link");
    }
}
