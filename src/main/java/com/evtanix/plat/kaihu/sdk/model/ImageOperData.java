/*
 * Holds a titled image with a link target, filled from JSON, where title, image and link map to
 * name, imgUrl and jumpUrl.
 */
package com.evtanix.plat.kaihu.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageOperData implements JsonSerializable {
    private String name;
    private String imgUrl;
    private String jumpUrl;


    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }


    @Override
    public void initizlize(JSONObject jsonObj) throws JSONException {
        name = jsonObj.optString("title");
        imgUrl = jsonObj.optString("image");
        jumpUrl = jsonObj.optString("link");
    }
}
