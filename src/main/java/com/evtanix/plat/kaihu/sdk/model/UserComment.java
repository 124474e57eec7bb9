/*
 * Builds a read-only comment record from one JSON object. The record holds the author label, text,
 * score, time and reply.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户评论信息
 */
public class UserComment implements JsonSerializable {

    private String qsId;
    private String qsName;
    private String userName;
    private String time;
    private String content;
    private float score;
    private String replyContent;

    public UserComment() {

    }

    @Override
    public void initizlize(JSONObject obj) throws JSONException {
        qsId = obj.optString("broker_id");
        qsName = obj.optString("qs_name");
        content = obj.optString("comment");
        // optDouble returns NaN for a missing or non-numeric score, and that NaN carries over into
        // the float.
        score = (float) obj.optDouble("score");
        time = obj.optString("created_at");
        replyContent = obj.optString("reply");
        String nameorg = obj.optString("client_name");
        // An empty client name is replaced by a fixed label with no colon. Otherwise the name gets
        // a full-width colon appended.
        userName = TextUtils.isEmpty(nameorg) ? "股民评论" : nameorg + "：";
    }

    @Override
    public JSONObject toJson() throws JSONException {

        return null;
    }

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
}
