/*
 * Holds one user's review of a broker, built from a JSON object by initizlize and then read
 * through the getters. The reply and user-name fields are declared below the getters but are set
 * in the same pass.
 */
package com.evtanix.plat.kaihu.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserComment implements JsonSerializable {
    private String qsId;
    private String qsName;
    private String content;
    private float score;
    private String time;

    public String getContent() {
        return content;
    }

    public String getQsId() {
        return qsId;
    }

    public String getQsName() {
        return qsName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public float getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public String getUserName() {
        return userName;
    }

    private String replyContent;
    private String userName;

    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        this.qsId = jsonObject.optString("broker_id");
        this.qsName = jsonObject.optString("qs_name");
        this.content = jsonObject.optString("comment");
        // A missing score makes optDouble return NaN, and the cast keeps it as NaN.
        this.score = (float) jsonObject.optDouble("score");
        this.time = jsonObject.optString("created_at");
        this.replyContent = jsonObject.optString("reply");
        String name = jsonObject.optString("client_name");
        // An empty or missing client_name gives the fixed label 股民评论. Otherwise a full-width colon
        // is appended, so abc becomes abc：.
        this.userName = TextUtils.isEmpty(name) ? "股民评论" : name + "：";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
