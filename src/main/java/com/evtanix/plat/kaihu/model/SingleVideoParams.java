/*
 * Carries the settings for one recorded video and moves them between three forms: a JSON answer
 * read by initizlize, a positional pipe-delimited string written by toString and read back by
 * parse, and an Android Parcel. toString emits fifteen fields in a fixed order and parse reads
 * them by index, so the two must change together; writeToParcel and the Parcel constructor
 * likewise share one field order. In the string form, text that is null, empty or the literal
 * "null" is treated as absent in both directions through validOrNull.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleVideoParams implements Parcelable {
    public String cameraId;
    public String[] serverNodes;
    public String token;
    public String appKey;
    public String sessionId;
    public String channel;
    public String ticket;
    public boolean mute;
    public String mode;
    public String extraOne;
    public String extraTwo;
    public String extraThree;
    /**
     * Neither the string form, initizlize nor the Parcel carries sourceType, so a copy rebuilt by
     * parse or from a Parcel always holds this default.
     */
    public int sourceType = 10001;
    /**
     * minDuration, maxDuration and enabled keep these defaults unless parse sees at least fifteen
     * fields or the object is read from a Parcel.
     */
    public Double minDuration = 5.0;
    public Double maxDuration = 15.0;
    public boolean enabled = true;

    /**
     * Reads the video-auth answer (the sdk copy's initizlize, under this class's field names:
     * upload url, record contents, record url, notice, expected text, match rate).
     */
    public void initizlize(JSONObject obj) throws JSONException {
        // Each key is read with optString, so an absent key leaves "" rather than null; token,
        // appKey, channel, ticket, mute, extraThree, the durations and enabled are not touched
        // here.
        cameraId = obj.optString("upload_url");
        // A missing key gives "", which splits to a one-element array holding "".
        serverNodes = obj.optString("video_record_content").split("[|]");
        sessionId = obj.optString("record_url");
        extraOne = obj.optString("qs_expect_content");
        extraTwo = obj.optString("voice_match_rate");
        mode = obj.optString("video_notice_content");
    }

    /**
     * Every value isValid rejects becomes null. toString appends that null as the text "null", and
     * parse maps "null" back to null, so "" and null both come back as null after a round trip.
     */
    String validOrNull(String str){
        if (isValid(str))
            return str;
        return null;
    }

    /**
     * Rejects null, the empty string and the four letters "null", which is what toString writes
     * for an absent value.
     */
    boolean isValid(String str) {
        return str != null && str.length() != 0 && !"null".equals(str);
    }

    // 按 toString() 的 "|" 分隔格式解析
    public void parse(String data){
        // Fields are positional, so a value containing "|" would shift every later field. split
        // drops trailing empty strings, so toString's final "|" yields exactly fifteen elements;
        // for example "c1|n1,n2|null|null|null|null|null|false|null|null|null|null|5.0|15.0|true|"
        // gives cameraId "c1", serverNodes {"n1","n2"}, mute false and enabled true.
        String[] params_array = data.split("[|]");
        // Fewer than nine fields leaves the object unchanged; nine or ten set only the core
        // fields, eleven to fourteen add extraOne and extraTwo, and fifteen or more also set
        // extraThree, the durations and enabled.
        if (params_array.length >= 9) {
            cameraId = validOrNull(params_array[0]);
            String servers = validOrNull(params_array[1]);
            // A "null" or empty server field leaves serverNodes as it was instead of clearing it.
            if(!TextUtils.isEmpty(servers)) {
                serverNodes = servers.split(",");
            }
            token = validOrNull(params_array[2]);
            appKey = validOrNull(params_array[3]);
            sessionId = validOrNull(params_array[4]);
            channel = validOrNull(params_array[5]);
            ticket = validOrNull(params_array[6]);
            // Boolean.parseBoolean returns false for null, so "null" or any text other than "true"
            // in any letter case gives false.
            mute = Boolean.parseBoolean(validOrNull(params_array[7]));
            mode = validOrNull(params_array[8]);
            if (params_array.length >= 11) {
                extraOne = validOrNull(params_array[9]);
                extraTwo = validOrNull(params_array[10]);
                if (params_array.length >= 15) {
                    extraThree = validOrNull(params_array[11]);
                    // The durations skip validOrNull, so these slots must hold numbers such as
                    // "5.0".
                    minDuration = Double.valueOf(params_array[12]);
                    maxDuration = Double.valueOf(params_array[13]);
                    enabled = Boolean.parseBoolean(validOrNull(params_array[14]));
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(validOrNull(cameraId)).append("|");
        // Nodes are joined with commas inside one pipe field, which is why parse splits that field
        // on ","; a null or empty array writes "null".
        if(serverNodes != null && serverNodes.length > 0) {
            int count = serverNodes.length;
            for (int i = 0; i < count; i++) {
                sb.append(serverNodes[i]);
                if (i < count - 1) {
                    sb.append(",");
                }
            }
            sb.append("|");
        } else {
            sb.append("null").append("|");
        }
        sb.append(validOrNull(token)).append("|");
        sb.append(validOrNull(appKey)).append("|");
        sb.append(validOrNull(sessionId)).append("|");
        sb.append(validOrNull(channel)).append("|");
        sb.append(validOrNull(ticket)).append("|");
        sb.append(mute).append("|");
        sb.append(validOrNull(mode)).append("|");
        sb.append(validOrNull(extraOne)).append("|");
        sb.append(validOrNull(extraTwo)).append("|");
        sb.append(validOrNull(extraThree)).append("|");
        sb.append(minDuration).append("|");
        sb.append(maxDuration).append("|");
        // The trailing "|" is discarded by split when parse reads the string back.
        sb.append(enabled).append("|");
        return sb.toString();
    }

    public SingleVideoParams() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cameraId);
        dest.writeStringArray(this.serverNodes);
        dest.writeString(this.token);
        dest.writeString(this.appKey);
        dest.writeString(this.sessionId);
        dest.writeString(this.channel);
        dest.writeString(this.ticket);
        // The booleans travel as "true" or "false" strings and are read back with Boolean.valueOf.
        dest.writeString(String.valueOf(this.mute));
        dest.writeString(this.mode);
        dest.writeString(this.extraOne);
        dest.writeString(this.extraTwo);
        dest.writeString(this.extraThree);
        dest.writeDouble(this.minDuration);
        dest.writeDouble(this.maxDuration);
        dest.writeString(String.valueOf(this.enabled));
    }

    /**
     * Reads in exactly the order writeToParcel wrote; reordering either side shifts every later
     * value.
     */
    protected SingleVideoParams(Parcel in) {
        this.cameraId = in.readString();
        this.serverNodes = in.createStringArray();
        this.token = in.readString();
        this.appKey = in.readString();
        this.sessionId = in.readString();
        this.channel = in.readString();
        this.ticket = in.readString();
        this.mute = Boolean.valueOf(in.readString());
        this.mode = in.readString();
        this.extraOne = in.readString();
        this.extraTwo = in.readString();
        this.extraThree = in.readString();
        this.minDuration = in.readDouble();
        this.maxDuration = in.readDouble();
        this.enabled = Boolean.valueOf(in.readString());
    }

    public static final Creator<SingleVideoParams> CREATOR = new Creator<SingleVideoParams>() {
        @Override
        public SingleVideoParams createFromParcel(Parcel source) {
            return new SingleVideoParams(source);
        }

        @Override
        public SingleVideoParams[] newArray(int size) {
            return new SingleVideoParams[size];
        }
    };
}
