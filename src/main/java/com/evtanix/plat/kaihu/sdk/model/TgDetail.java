/*
 * Carries promotion identifiers, built either from Intent extras in newObj or from JSON in
 * initizlize. Parcelable and Serializable let it be passed between components. newObj also reports
 * the values it read, both to BuryPointManager on the UI thread and to Logger.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.manager.BuryPointManager;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.MainThreadHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动信息，活动ID，推广ID，推广源ID
 */
public class TgDetail implements JsonSerializable, Parcelable, Serializable {
    private static final long serialVersionUID = 8940915159425663619L;

    private String qsId;
    private String sourceId;
    private String tgId;
    private String tgName;
    private String tgYybId;

    /**
     * Returns null unless the "tgId" extra is non-empty. In that case the other four extras are
     * copied as given and may be empty or null. The summary string is built before posting so that
     * the Runnable captures a final value. The log call then runs later on the main thread.
     */
    public static TgDetail newObj(Intent intent) {
        String tgid = AppUtils.getSafeStringExtra(intent, "tgId");
        if (!TextUtils.isEmpty(tgid)) {
            TgDetail detail = new TgDetail();

            detail.setTgId(tgid);
            detail.setQsId(AppUtils.getSafeStringExtra(intent, "qsId"));
            detail.setSourceId(AppUtils.getSafeStringExtra(intent, "sourceId"));
            detail.setTgName(AppUtils.getSafeStringExtra(intent, "tgName"));
            detail.setTgYybId(AppUtils.getSafeStringExtra(intent, "tgYybId"));

            final String tgStr = "TgDetail: qsId=" + detail.getQsId()
                    + " sourceId=" + detail.getSourceId()
                    + " tgId=" + detail.getTgId()
                    + " tgName=" + detail.getTgName()
                    + " tgYybId=" + detail.getTgYybId();
            MainThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BuryPointManager.getInstance().log(6, tgStr);
                }
            });
            Logger.d("TgDetail", detail.getQsId() + " " + detail.getSourceId() + " " + detail.getTgId() + " "
                    + detail.getTgName() + " " + detail.getTgYybId());
            return detail;
        } else {
            return null;
        }
    }

    public TgDetail() {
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
    public void initizlize(JSONObject obj) throws JSONException {
        this.tgId = obj.optString("tg_id");
        this.tgName = obj.optString("tg_username");
        this.tgYybId = obj.optString("tg_branch_no");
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
        dest.writeString(this.tgId);
        dest.writeString(this.tgName);
        dest.writeString(this.tgYybId);
        dest.writeString(this.qsId);
        dest.writeString(this.sourceId);
    }

    protected TgDetail(Parcel in) {
        this.tgId = in.readString();
        this.tgName = in.readString();
        this.tgYybId = in.readString();
        this.qsId = in.readString();
        this.sourceId = in.readString();
    }

    public static final Parcelable.Creator<TgDetail> CREATOR = new Parcelable.Creator<TgDetail>() {
        @Override
        public TgDetail createFromParcel(Parcel source) {
            return new TgDetail(source);
        }

        @Override
        public TgDetail[] newArray(int size) {
            return new TgDetail[size];
        }
    };
}
