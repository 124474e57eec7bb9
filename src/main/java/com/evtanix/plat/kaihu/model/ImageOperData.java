/*
 * Holds one promotional image entry parsed from JSON: a title, an image address and a target link.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营图片
 */
public class ImageOperData implements JsonSerializable {

    private String imgUrl;
    private String jumpUrl;
    private String name;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps "title", "image" and "link" onto name, imgUrl and jumpUrl. Missing keys give "" from
     * optString. There is no null check, so a null argument throws NullPointerException.
     */
    @Override
    public void initizlize(JSONObject json) throws JSONException {
        name = json.optString("title");
        imgUrl = json.optString("image");
        jumpUrl = json.optString("link");
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
