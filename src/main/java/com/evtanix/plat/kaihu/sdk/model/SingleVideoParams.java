/*
 * Holds the settings for one video-recording step, filled from a JSON object by initizlize, from a
 * pipe-separated string by parse, or from a Parcel. toString writes the same pipe-separated layout
 * that parse reads, so the string form can be stored and read back later. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. mReqCode is not part of the string
 * or the parcel, so a restored copy holds its default.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleVideoParams implements JsonSerializable, Parcelable {

    private static final long serialVersionUID = 1L;
    public int mReqCode = 10001;
    //视频上传URL
    public String mUloadUrl;
    //资产属性，需要动态获取的内容
    public String[] mVideoRecordContent;
    //录制视频的存储地址
    public String mVideoPath;
    //录制视频的码率
    public String mVideoLength;
    //视频录像地址
    public String mRecordUrl;
    //录制视频的声音的存储地址
    public String mAudioPath;
    public String mCamcorderProfile;
    //仅仅是录制
    public boolean mOnlyRecord;
    public String mVideoNoticeContent;
    public String mExpectContent;
    public String mMatchRate;
    //录制页面标题
    public String recordPageTitle;
    //最小录制时长
    public Double miniRecordTime = 5.0;
    //最大录制时长
    public Double maxRecordTime = 15.0;
    //是否开启听脸对比
    public boolean isOpenVoiceCheck = true;

    @Override
    public void initizlize(JSONObject obj) throws JSONException {
        mUloadUrl = obj.optString("upload_url");
        // The regex "[|]" matches a literal pipe, because a bare "|" is regex alternation. A
        // missing key gives "", which splits to a one-element array holding "".
        mVideoRecordContent = obj.optString("video_record_content").split("[|]");
        mRecordUrl = obj.optString("record_url");
        mExpectContent = obj.optString("qs_expect_content");
        mMatchRate = obj.optString("voice_match_rate");
        mVideoNoticeContent = obj.optString("video_notice_content");
    }

    /**
     * Maps null, "" and the literal text "null" to null. This lets the "null" that toString writes
     * for a missing value come back as null in parse.
     */
    String getValue(String value) {
        return isNotNull(value) ? value : null;
    }

    boolean isNotNull(String value) {
        return value != null && value.length() != 0 && !"null".equals(value);
    }

    /**
     * Needs at least 9 pipe-separated fields, or nothing is set. With 9 or 10 fields, only the
     * first nine are read. With 11 to 14 fields, expect content and match rate are also read. With
     * 15 or more, the title, times and voice-check flag are read too. Fields not reached keep
     * their current values. For example, "u|a,b|p|l|r|ap|cp|true|n" has 9 fields:
     * mVideoRecordContent becomes ["a","b"], mOnlyRecord becomes true, and the later fields are
     * left unchanged.
     */
    public void parse(String jsonString) {
        String[] strs = jsonString.split("[|]");
        if (strs.length >= 9) {
            mUloadUrl = getValue(strs[0]);
            // The record content items are joined with commas inside a single pipe field. If this
            // field is empty or "null", mVideoRecordContent is left unchanged.
            String multiPic = getValue(strs[1]);
            if (!TextUtils.isEmpty(multiPic)) {
                mVideoRecordContent = multiPic.split(",");
            }
            mVideoPath = getValue(strs[2]);
            mVideoLength = getValue(strs[3]);
            mRecordUrl = getValue(strs[4]);
            mAudioPath = getValue(strs[5]);
            mCamcorderProfile = getValue(strs[6]);
            // Boolean.parseBoolean returns false for null, so a "null" field reads as false.
            mOnlyRecord = Boolean.parseBoolean(getValue(strs[7]));
            mVideoNoticeContent = getValue(strs[8]);
            if (strs.length >= 11) {
                mExpectContent = getValue(strs[9]);
                mMatchRate = getValue(strs[10]);
                if (strs.length >= 15) {
                    recordPageTitle = getValue(strs[11]);
                    // These two fields skip getValue, so they must hold numeric text such as
                    // "5.0".
                    miniRecordTime = Double.valueOf(strs[12]);
                    maxRecordTime = Double.valueOf(strs[13]);
                    isOpenVoiceCheck = Boolean.parseBoolean(getValue(strs[14]));
                }
            }
        }
    }

    @Override
    public String toString() {
        // Writes 15 fields, each followed by "|". String.split drops the trailing empty string, so
        // parse sees exactly 15 fields. StringBuilder appends a null String as "null", which parse
        // turns back into null.
        StringBuilder sb = new StringBuilder();
        sb.append(getValue(mUloadUrl)).append("|");
        if (mVideoRecordContent != null && mVideoRecordContent.length > 0) {
            int length = mVideoRecordContent.length;
            for (int i = 0; i < length; i++) {
                sb.append(mVideoRecordContent[i]);
                if (i < length - 1) {
                    sb.append(",");
                }
            }
            sb.append("|");
        } else {
            // A null or empty array is written as "null", which parse leaves unset.
            sb.append("null").append("|");
        }
        sb.append(getValue(mVideoPath)).append("|");
        sb.append(getValue(mVideoLength)).append("|");
        sb.append(getValue(mRecordUrl)).append("|");
        sb.append(getValue(mAudioPath)).append("|");
        sb.append(getValue(mCamcorderProfile)).append("|");
        sb.append(mOnlyRecord).append("|");
        sb.append(getValue(mVideoNoticeContent)).append("|");
        sb.append(getValue(mExpectContent)).append("|");
        sb.append(getValue(mMatchRate)).append("|");
        sb.append(getValue(recordPageTitle)).append("|");
        sb.append(miniRecordTime).append("|");
        sb.append(maxRecordTime).append("|");
        sb.append(isOpenVoiceCheck).append("|");
        return sb.toString();
    }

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
        // The order written here must match the reads in SingleVideoParams(Parcel). The two
        // booleans are written as strings and read back with Boolean.valueOf.
        dest.writeString(this.mUloadUrl);
        dest.writeStringArray(this.mVideoRecordContent);
        dest.writeString(this.mVideoPath);
        dest.writeString(this.mVideoLength);
        dest.writeString(this.mRecordUrl);
        dest.writeString(this.mAudioPath);
        dest.writeString(this.mCamcorderProfile);
        dest.writeString(String.valueOf(this.mOnlyRecord));
        dest.writeString(this.mVideoNoticeContent);
        dest.writeString(this.mExpectContent);
        dest.writeString(this.mMatchRate);
        dest.writeString(this.recordPageTitle);
        // Both times are unboxed here, so they must not be null when parcelling.
        dest.writeDouble(this.miniRecordTime);
        dest.writeDouble(this.maxRecordTime);
        dest.writeString(String.valueOf(this.isOpenVoiceCheck));
    }

    public SingleVideoParams() {
    }

    protected SingleVideoParams(Parcel in) {
        this.mUloadUrl = in.readString();
        this.mVideoRecordContent = in.createStringArray();
        this.mVideoPath = in.readString();
        this.mVideoLength = in.readString();
        this.mRecordUrl = in.readString();
        this.mAudioPath = in.readString();
        this.mCamcorderProfile = in.readString();
        this.mOnlyRecord = Boolean.valueOf(in.readString());
        this.mVideoNoticeContent = in.readString();
        this.mExpectContent = in.readString();
        this.mMatchRate = in.readString();
        this.recordPageTitle = in.readString();
        this.miniRecordTime = in.readDouble();
        this.maxRecordTime = in.readDouble();
        this.isOpenVoiceCheck = Boolean.valueOf(in.readString());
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
