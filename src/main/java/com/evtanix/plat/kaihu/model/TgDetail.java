/*
 * Holds a tg id, name and branch id together with qs and source ids. It can be built from Intent
 * extras by newObj, from JSON by initizlize, or from a Parcel. The parcel read and write lists
 * share one field order that must stay aligned. It is also Java-Serializable, so it can pass
 * through Serializable extras as well.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TgDetail implements JsonSerializable, Parcelable, Serializable {

    /**
     * A fixed id keeps earlier serialized TgDetail data readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 8940915159425663619L;

    private String tgId;
    private String tgName;
    private String tgYybId;// 投顾关联营业部
    private String qsId;
    private String sourceId;

    public TgDetail() {
    }

    /**
     * Returns null unless the intent has a non-empty tgId extra. Otherwise it copies the other
     * four extras as getIntentString returns them and logs all five, qsId first, before returning.
     */
    public static TgDetail newObj(Intent intent) {
        String tgId = AppUtils.getIntentString(intent, "tgId");
        if (!TextUtils.isEmpty(tgId)) {
            TgDetail tgDetail = new TgDetail();
            tgDetail.setTgId(tgId);
            tgDetail.setQsId(AppUtils.getIntentString(intent, "qsId"));
            tgDetail.setSourceId(AppUtils.getIntentString(intent, "sourceId"));
            tgDetail.setTgName(AppUtils.getIntentString(intent, "tgName"));
            tgDetail.setTgYybId(AppUtils.getIntentString(intent, "tgYybId"));
            Logger2.log("TgDetail", tgDetail.getQsId()+" "+tgDetail.getSourceId()+" "+tgDetail.getTgId()+
                    " "+tgDetail.getTgName()+" "+tgDetail.getTgYybId());
            return tgDetail;
        }
        return null;
    }

    public String getQsId() {
        return qsId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTgId() {
        return tgId;
    }

    public String getTgName() {
        return tgName;
    }

    public String getTgYybId() {
        return tgYybId;
    }

    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        // Dereferences jsonObject directly, so callers must pass a non-null object. Only the id,
        // name and branch fields are set, and qsId and sourceId keep their previous values.
        this.tgId = jsonObject.optString("tg_id");
        this.tgName = jsonObject.optString("tg_username");
        this.tgYybId = jsonObject.optString("tg_branch_no");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public void setQsId(String qsId) {
        this.qsId = qsId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTgId(String tgId) {
        this.tgId = tgId;
    }

    public void setTgName(String tgName) {
        this.tgName = tgName;
    }

    public void setTgYybId(String tgYybId) {
        this.tgYybId = tgYybId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is tgId, tgName, tgYybId, qsId, then sourceId. The Parcel constructor
        // reads them in that same order.
        dest.writeString(this.tgId);
        dest.writeString(this.tgName);
        dest.writeString(this.tgYybId);
        dest.writeString(this.qsId);
        dest.writeString(this.sourceId);
    }

    /**
     * Android uses CREATOR to rebuild TgDetail objects and arrays from a parcel, delegating to the
     * protected constructor.
     */
    public static final Creator<TgDetail> CREATOR = new Creator<TgDetail>() {
        @Override
        public TgDetail createFromParcel(Parcel source) {
            return new TgDetail(source);
        }

        @Override
        public TgDetail[] newArray(int size) {
            return new TgDetail[size];
        }
    };

    protected TgDetail(Parcel in) {
        this.tgId = in.readString();
        this.tgName = in.readString();
        this.tgYybId = in.readString();
        this.qsId = in.readString();
        this.sourceId = in.readString();
    }
}
