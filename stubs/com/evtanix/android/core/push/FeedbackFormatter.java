package com.evtanix.android.core.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push core's feedback record (the push core is not available): a JSON line
 * with the app id, push id, user id, kind ("PR" received, "PC" opened) and time; null when the
 * app id or push id is missing.
 */
public class FeedbackFormatter {
    public static String format(String appId, String pushId, String userId, String type) {
        if (appId == null || appId.isEmpty() || pushId == null || pushId.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject().put("appid", appId).put("pushid", pushId)
                    .put("userid", userId == null ? "" : userId).put("type", type == null ? "" : type)
                    .put("time", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
