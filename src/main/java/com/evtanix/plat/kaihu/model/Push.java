/*
 * Holds one received push as a PushMessage plus the recipient app id, uid and token, filled from
 * the push JSON by initizlize and passed between components as a Parcelable. The id, title,
 * content, url, action and protocol getters all delegate to the wrapped message, so the message
 * and the three strings are the whole state. The parcel constructor reads the fields in the same
 * order writeToParcel writes them.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One received push: the message kept in the message list (PushMessage: msgid, created, alert and
 * the "protocol" object) plus who it was sent to and the token an upload answers with.
 */
public class Push implements Parcelable, JsonSerializable {

    /**
     * Starts non-null so initizlize and the delegating getters work on a fresh Push; the parcel
     * constructor restores a non-null message when the parcel held none.
     */
    private PushMessage message = new PushMessage();
    private String appId;
    private String uid;
    private String token;

    public Push() {
    }

    protected Push(Parcel in) {
        // Must read message, appId, uid and token in the order writeToParcel writes them; any
        // other order would shift each string into the wrong field.
        message = in.readParcelable(PushMessage.class.getClassLoader());
        if (message == null) {
            message = new PushMessage();
        }
        appId = in.readString();
        uid = in.readString();
        token = in.readString();
    }

    @Override
    public void initizlize(JSONObject json) throws JSONException {
        if (json != null) {
            // The same JSON object feeds both the message and the recipient fields; through
            // optString, absent keys become empty strings rather than null.
            message.initizlize(json);
            appId = json.optString("appid");
            uid = json.optString("uid");
            token = json.optString("token");
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public PushMessage getPushMessage() {
        return message;
    }

    public Long getId() {
        return message.getId();
    }

    public String getTitle() {
        return message.getTitle();
    }

    public String getContent() {
        return message.getContent();
    }

    public String getUrl() {
        return message.getUrl();
    }

    public String getAction() {
        return message.getAction();
    }

    public String getProtocol() {
        return message.getProtocol();
    }

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message, flags);
        dest.writeString(appId);
        dest.writeString(uid);
        dest.writeString(token);
    }

    public static final Creator<Push> CREATOR = new Creator<Push>() {
        @Override
        public Push createFromParcel(Parcel source) {
            return new Push(source);
        }

        @Override
        public Push[] newArray(int size) {
            return new Push[size];
        }
    };
}
