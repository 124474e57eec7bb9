/*
 * Carries parameters for an AI-assisted video recording: a gap value, a page title, thumbnail,
 * keyword-check and face-check switches, a volume level and an array of per-segment prompts.
 * parseJson fills these from JSON, clamps the volume, and sets hasAsrContent when any segment
 * carries asrContent or asrNoContent text. Both this class and the nested ContentObj are
 * Parcelable, so each writeToParcel must write fields in exactly the order its Parcel constructor
 * reads them.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecordAIParam implements Parcelable {
    public static final Creator<VideoRecordAIParam> CREATOR = new Creator<VideoRecordAIParam>() {
        @Override
        public VideoRecordAIParam createFromParcel(Parcel source) {
            return new VideoRecordAIParam(source);
        }

        @Override
        public VideoRecordAIParam[] newArray(int size) {
            return new VideoRecordAIParam[size];
        }
    };

    /**
     * Defaults to 5 when "recordGap" is missing.
     */
    public int recordGap;
    public ContentObj[] recordArray;
    /**
     * Derived during parsing and never read from JSON. It is only ever set to true, so parsing
     * again on the same instance keeps an earlier true.
     */
    public boolean hasAsrContent;
    public String recordPageTitle;
    /**
     * 是否需要视频首帧图片
     */
    public boolean needVideoThumbnail;
    /**
     * 关键字检测
     */
    public boolean asrContentCheck;
    /**
     * 音量百分比
     */
    public String volumePercent;
    /**
     * 是否需要人脸检测
     */
    public boolean faceDetectionCheck;

    public void parseJson(JSONObject jsonObject) throws JSONException {
        recordGap = jsonObject.optInt("recordGap", 5);
        recordPageTitle = jsonObject.optString("recordPageTitle");
        // Each switch is true only for the string "1", and a missing key falls back to "0", giving
        // false.
        needVideoThumbnail = "1".equals(jsonObject.optString("needVideoThumbnail", "0"));
        asrContentCheck = "1".equals(jsonObject.optString("asrContentCheck", "0"));
        faceDetectionCheck = "1".equals(jsonObject.optString("faceDetectionCheck", "0"));
        // An empty string under "volumePercent" is replaced by "0.7", the same value used when the
        // key is missing.
        if (TextUtils.isEmpty(jsonObject.optString("volumePercent", "0.7"))) {
            volumePercent = "0.7";
        } else {
            volumePercent = jsonObject.optString("volumePercent", "0.7");
        }
        // The volume has a floor of 0.5, so "0.3" becomes "0.5". A value that is not a number
        // falls back to "0.7".
        try {
            if (Float.parseFloat(volumePercent) < 0.5) {
                volumePercent = "0.5";
            }
        } catch (NumberFormatException e) {
            volumePercent = "0.7";
        }
        JSONArray recordArrayJson = jsonObject.optJSONArray("recordArray");
        // The segment array is replaced only when the JSON array exists and is non-empty;
        // otherwise recordArray keeps its previous value, which starts as null.
        if (recordArrayJson != null && recordArrayJson.length() != 0) {
            recordArray = new ContentObj[recordArrayJson.length()];
            for (int i = 0; i < recordArrayJson.length(); i++) {
                JSONObject obj = recordArrayJson.optJSONObject(i);
                ContentObj contentObj = new ContentObj();
                contentObj.parseJson(obj);
                // Once a segment with either text sets the flag, later segments skip the check,
                // but every segment is still parsed and stored.
                if (!hasAsrContent) {
                    if (!TextUtils.isEmpty(contentObj.asrContent) || !TextUtils.isEmpty(contentObj.asrNoContent)) {
                        hasAsrContent = true;
                    }
                }
                recordArray[i] = contentObj;
            }
        }
    }

    public VideoRecordAIParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is recordGap, segments, hasAsrContent, title, thumbnail, keyword check,
     * volume, face check, and the Parcel constructor must mirror it. Booleans go out as one byte
     * each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordGap);
        // writeTypedArray also handles a null array, which createTypedArray turns back into null.
        dest.writeTypedArray(this.recordArray, flags);
        dest.writeByte(this.hasAsrContent ? (byte) 1 : (byte) 0);
        dest.writeString(this.recordPageTitle);
        dest.writeByte(this.needVideoThumbnail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.asrContentCheck ? (byte) 1 : (byte) 0);
        dest.writeString(this.volumePercent);
        dest.writeByte(this.faceDetectionCheck ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Any nonzero byte counts as true.
     */
    public VideoRecordAIParam(Parcel in) {
        this.recordGap = in.readInt();
        this.recordArray = in.createTypedArray(ContentObj.CREATOR);
        this.hasAsrContent = in.readByte() != 0;
        this.recordPageTitle = in.readString();
        this.needVideoThumbnail = in.readByte() != 0;
        this.asrContentCheck = in.readByte() != 0;
        this.volumePercent = in.readString();
        this.faceDetectionCheck = in.readByte() != 0;
    }

    /**
     * One recording segment: a hint text, a text to speak, and the asrContent and asrNoContent
     * texts used for recognition checks.
     */
    public static class ContentObj implements Parcelable {
        public static final Creator<ContentObj> CREATOR = new Creator<ContentObj>() {
            @Override
            public ContentObj createFromParcel(Parcel source) {
                return new ContentObj(source);
            }

            @Override
            public ContentObj[] newArray(int size) {
                return new ContentObj[size];
            }
        };

        public String hintContent;
        public String ttsContent;

        public String asrContent;
        public String asrNoContent;

        /**
         * Missing keys become empty strings, so the emptiness test in the outer parseJson treats
         * them as absent.
         */
        public void parseJson(JSONObject jsonObject) throws JSONException {
            hintContent = jsonObject.optString("hintContent");
            ttsContent = jsonObject.optString("ttsContent");
            asrContent = jsonObject.optString("asrContent");
            asrNoContent = jsonObject.optString("asrNoContent");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the four strings in declaration order, which the protected Parcel constructor
         * reads back in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.hintContent);
            dest.writeString(this.ttsContent);
            dest.writeString(this.asrContent);
            dest.writeString(this.asrNoContent);
        }

        public ContentObj() {
        }

        protected ContentObj(Parcel in) {
            this.hintContent = in.readString();
            this.ttsContent = in.readString();
            this.asrContent = in.readString();
            this.asrNoContent = in.readString();
        }

    }
}
