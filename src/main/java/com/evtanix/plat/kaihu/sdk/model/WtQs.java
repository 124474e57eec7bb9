/*
 * Holds one entry's id, name, logo URL, jump URL and publicity text, read from "wt_qs_"-prefixed
 * JSON keys. Setters let callers adjust the entry, and Parcelable lets it be passed between
 * components.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtanix.plat.kaihu.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WtQs implements JsonSerializable, Parcelable {
    private String qsId;
    private String qsName;
    private String qsLogoUrl;
    private String qsJumpUrl;
    private String qsPublicity;

    public WtQs() {

    }

    @Override
    public void initizlize(JSONObject obj) throws JSONException {
        // A null object returns early and leaves every field as it was. A missing key sets that
        // field to "".
        if (obj == null) {
            return;
        }
        qsId = obj.optString("wt_qs_id");
        qsName = obj.optString("wt_qs_name");
        qsLogoUrl = obj.optString("wt_qs_logo_url");
        qsJumpUrl = obj.optString("wt_qs_jump_url");
        qsPublicity = obj.optString("wt_qs_publicity");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public String getQsId() {
        return qsId;
    }

    public String getQsJumpUrl() {
        return qsJumpUrl;
    }

    public String getQsLogoUrl() {
        return qsLogoUrl;
    }

    public String getQsName() {
        return qsName;
    }

    public String getQsPublicity() {
        return qsPublicity;
    }

    public void setQsId(String qsId) {
        this.qsId = qsId;
    }

    public void setQsJumpUrl(String qsJumpUrl) {
        this.qsJumpUrl = qsJumpUrl;
    }

    public void setQsLogoUrl(String qsLogoUrl) {
        this.qsLogoUrl = qsLogoUrl;
    }

    public void setQsName(String qsName) {
        this.qsName = qsName;
    }

    public void setQsPublicity(String qsPublicity) {
        this.qsPublicity = qsPublicity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in WtQs(Parcel).
        dest.writeString(this.qsId);
        dest.writeString(this.qsName);
        dest.writeString(this.qsLogoUrl);
        dest.writeString(this.qsJumpUrl);
        dest.writeString(this.qsPublicity);
    }

    protected WtQs(Parcel in) {
        this.qsId = in.readString();
        this.qsName = in.readString();
        this.qsLogoUrl = in.readString();
        this.qsJumpUrl = in.readString();
        this.qsPublicity = in.readString();
    }

    public static final Creator<WtQs> CREATOR = new Creator<WtQs>() {
        @Override
        public WtQs createFromParcel(Parcel source) {
            return new WtQs(source);
        }

        @Override
        public WtQs[] newArray(int size) {
            return new WtQs[size];
        }
    };
}
