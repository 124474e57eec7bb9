/*
 * Represents a push notification that ORMLite stores as a row of tb_push_message, that is parsed
 * from JSON and that is passed between components as a Parcelable. initizlize reads the top-level
 * msgid, created and alert keys and hands the nested protocol object to initSubJsonObject for
 * title, url, action, commentId and protocol. checked and singleLine are not columns and only
 * travel through the parcel.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tb_push_message")
public class PushMessage implements Parcelable, JsonSerializable {

    public final static Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    /**
     * id = true makes this the primary key of the table.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "url")
    private String url;

    /**
     * Seconds since the epoch, taken from the created key; getTime multiplies by 1000 before
     * formatting.
     */
    @DatabaseField(columnName = "time")
    private Long timeSeconds;

    @DatabaseField(columnName = "comment_id")
    private String commentId;

    @DatabaseField(columnName = "action")
    private String action;

    @DatabaseField(columnName = "read")
    private boolean read;

    @DatabaseField(columnName = "protocol")
    private String protocol;

    /**
     * checked and singleLine carry no DatabaseField and are not persisted, so after construction
     * checked is false and singleLine is true.
     */
    private boolean checked;
    private boolean singleLine = true; //标题是否只显示一行


    public PushMessage() {
    }

    public String getAction() {
        return action;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Formats the timestamp with the given pattern in the China locale, e.g. 1500000000 seconds
     * becomes 1500000000000 ms; a null timestamp gives an empty string, and SimpleDateFormat
     * throws IllegalArgumentException for an invalid pattern.
     */
    public String getTime(String pattern) {
        if (timeSeconds != null) {
            Date date = new Date(timeSeconds * 1000);
            return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
        } else {
            return "";
        }
    }

    public Long getTimeSeconds() {
        return timeSeconds;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void initSubJsonObject(JSONObject jsonObject) {
        // A null object leaves the five fields unchanged; otherwise any absent key becomes an
        // empty string.
        if (jsonObject == null) return;
        title = jsonObject.optString("title");
        url = jsonObject.optString("url");
        action = jsonObject.optString("action");
        commentId = jsonObject.optString("commentId");
        protocol = jsonObject.optString("protocol");
    }

    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // optLong returns 0 when msgid or created is absent, so such a message gets id 0 and a
            // zero timestamp rather than null.
            id = jsonObject.optLong("msgid");
            timeSeconds = jsonObject.optLong("created");
            content = jsonObject.optString("alert");
            // The protocol key is read as a nested object, and the protocol field is then set from
            // that object's own protocol key.
            initSubJsonObject(jsonObject.optJSONObject("protocol"));
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setTimeSeconds(Long timeSeconds) {
        this.timeSeconds = timeSeconds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**********************序列化**********************/

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Long fields so that a null id or timestamp survives the round
        // trip.
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeValue(this.timeSeconds);
        dest.writeString(this.commentId);
        dest.writeString(this.action);
        // Booleans are written as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        dest.writeByte(this.read ? (byte) 1 : (byte) 0);
        dest.writeString(this.protocol);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.singleLine ? (byte) 1 : (byte) 0);
    }

    protected PushMessage(Parcel in) {
        // Reads values in the order writeToParcel writes them; readValue returns the boxed Long,
        // or null if null was written.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.timeSeconds = (Long) in.readValue(Long.class.getClassLoader());
        this.commentId = in.readString();
        this.action = in.readString();
        this.read = in.readByte() != 0;
        this.protocol = in.readString();
        this.checked = in.readByte() != 0;
        this.singleLine = in.readByte() != 0;
    }
}
