/*
 * Holds one user comment parsed from JSON, including a display name derived from the client name.
 */
package com.evtanix.plat.kaihu.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserComment2 {
    private static final String DEFAULT_USER_NAME = "股民评论";

    private String brokerId;
    private String qsName;
    private String comment;
    private String createdAt;
    private float score;
    private String reply;
    private String displayName;

    public void parseJson(JSONObject json) throws JSONException {
        brokerId = json.optString("broker_id");
        qsName = json.optString("qs_name");
        comment = json.optString("comment");
        // optDouble returns NaN when "score" is missing or not numeric, so score can be NaN.
        score = (float) json.optDouble("score");
        createdAt = json.optString("created_at");
        reply = json.optString("reply");
        String clientName = json.optString("client_name");
        // A named client gets a full-width colon appended; the default label gets none.
        displayName = TextUtils.isEmpty(clientName) ? DEFAULT_USER_NAME : clientName + "：";
    }
}
