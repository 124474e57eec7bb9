/*
 * Holds one push message as four strings (app id, title, content and extra) that cross process
 * boundaries as a Parcelable. content is JSON text. getMessageId, isSuccessCode and resolveAppId
 * parse it again on every call, reading the "ID", "CODE" and "APPID" keys, and they turn any parse
 * failure into null or false instead of throwing. writeToParcel and CREATOR must keep the same
 * field order.
 */
package com.evtanix.android.pushservice.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtanix.android.pushservice.util.TextUtil;

import org.json.JSONObject;

public class PushMessage implements Parcelable {
    String appId;
    String title;
    String content;
    /**
     * Written to and read from the parcel, but has no getter.
     */
    String extra;


    public PushMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getAppId() {
        return appId;

    }

    /**
     * Returns the stored appId when it is non-empty. Otherwise it reads "APPID" from content and
     * caches it on success, so later calls skip the parse: with appId empty and content
     * {"APPID":"a1"}, it returns "a1" and sets appId. A missing key or bad JSON returns null and
     * leaves appId unchanged.
     */
    public String resolveAppId() {
        if (TextUtil.isEmpty(appId)) {
            if (content != null) {
                try {
                    JSONObject message = new JSONObject(content);
                    String appId = message.getString("APPID");
                    if (!TextUtil.isEmpty(appId)) {
                        this.appId = appId;
                        return this.appId;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        } else {
            return appId;
        }
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns null when content is null, is not JSON, lacks "ID" or holds an empty ID.
     */
    public String getMessageId() {
        String messageId = null;
        if (content != null) {
            try {
                JSONObject message = new JSONObject(content);
                messageId = message.getString("ID");
                if (TextUtil.isEmpty(messageId)) {
                    messageId = null;
                }
            } catch (Exception e) {
            }
        }
        return messageId;
    }

    public boolean isSuccessCode() {
        if (content != null) {
            boolean isSuccessCode = false;
            try {
                JSONObject content = new JSONObject(this.content);
                // Returns true only when "CODE" reads as the integer 0; a missing or non-numeric
                // CODE leaves the result false.
                isSuccessCode = content.getInt("CODE") == 0;
            } catch (Exception e) {
            }
            return isSuccessCode;
        } else {
            return false;
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order appId, title, content, extra, which must match the reads
        // in createFromParcel.
        dest.writeString(appId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(extra);
    }



    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            // Rebuilds the message through the setters in the same order the fields were written.
            PushMessage msg = new PushMessage();
            msg.setAppId(in.readString());
            msg.setTitle(in.readString());
            msg.setContent(in.readString());
            msg.setExtra(in.readString());
            return msg;
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
