/*
 * Holds connection details for a room as strings. They are filled from a JSON object either
 * directly or from its nested "param" object, and written back as JSON by toString using the same
 * keys, so that output can be parsed again by parseJson.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfo {
    private String token;
    private String server;
    private String roomId;
    private String appId;
    private String signData;
    private String useHttps;
    private String userId;
    private String userName;
    private String streamId;
    /**
     * Has no getter; it is only set by the two parse methods and emitted by toString.
     */
    private String waitingTime;

    public String getAppId() {
        return this.appId;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public String getServer() {
        return this.server;
    }

    public String getSignData() {
        return this.signData;
    }

    public String getStreamId() {
        return this.streamId;
    }

    public String getToken() {
        return this.token;
    }

    public String getUseHttps() {
        return this.useHttps;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * optString turns absent keys into empty strings, so each parse overwrites every field,
     * including values from an earlier parse.
     */
    public void parseJson(JSONObject jSONObject) {
        this.token = jSONObject.optString("token");
        this.server = jSONObject.optString("server");
        this.roomId = jSONObject.optString("roomId");
        this.appId = jSONObject.optString("appId");
        this.signData = jSONObject.optString("signData");
        this.useHttps = jSONObject.optString("useHttps");
        this.userId = jSONObject.optString("userId");
        this.userName = jSONObject.optString("userName");
        // The JSON key is spelled "streamID", unlike the field name; toString uses the same
        // spelling.
        this.streamId = jSONObject.optString("streamID");
        this.waitingTime = jSONObject.optString("waitingTime");
    }

    public void parseFromParam(JSONObject jSONObject) {
        // Precondition: the object must contain a "param" object. optJSONObject returns null
        // otherwise, and the next line would throw NullPointerException.
        JSONObject param = jSONObject.optJSONObject("param");
        this.token = param.optString("token");
        this.server = param.optString("server");
        this.roomId = param.optString("roomId");
        this.appId = param.optString("appId");
        this.signData = param.optString("signData");
        this.useHttps = param.optString("useHttps");
        this.userId = param.optString("userId");
        this.userName = param.optString("userName");
        this.streamId = param.optString("streamID");
        this.waitingTime = param.optString("waitingTime");
    }

    @Override
    public String toString() {
        // JSONObject.put with a null value removes the key, so fields never parsed are left out of
        // the output. On JSONException the stack trace is printed and the JSON built so far is
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", this.token);
            jsonObject.put("server", this.server);
            jsonObject.put("roomId", this.roomId);
            jsonObject.put("appId", this.appId);
            jsonObject.put("signData", this.signData);
            jsonObject.put("useHttps", this.useHttps);
            jsonObject.put("userId", this.userId);
            jsonObject.put("userName", this.userName);
            jsonObject.put("streamID", this.streamId);
            jsonObject.put("waitingTime", this.waitingTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
