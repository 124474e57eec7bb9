/*
 * Holds the signed-in account's profile, which can be read from or written to JSON, taken from a
 * ThirdUserInfo after a third-party login, or passed through a Parcel. cookieMap lives only in
 * memory: neither the JSON nor the parcel form carries it, and it is set and read through its
 * accessors. isTempUser classifies the account by a prefix on its account name.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户信息
 */
public class ThsAccount implements JsonSerializable, Parcelable {

    private String uid;
    private String sex;
    private String avatar;
    private String nickname;
    private String description;
    private String accountName;
    public boolean isthirdUser;
    private Map<String, String> cookieMap;

    @Override
    public void initizlize(JSONObject obj) {
        uid = obj.optString("uid");
        sex = obj.optString("sex");
        avatar = obj.optString("avatar");
        nickname = obj.optString("nickname");
        // The key "descroption" matches the key toJson writes, so the round trip keeps the
        // description.
        description = obj.optString("descroption");
        accountName = obj.optString("account");
        // optBoolean returns false when the key is missing.
        isthirdUser = obj.optBoolean("isthirdUser");
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            obj.put("sex", sex);
            obj.put("avatar", avatar);
            obj.put("nickname", nickname);
            obj.put("descroption", description);
            obj.put("account", accountName);
            obj.put("isthirdUser", isthirdUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAvatar() {
        return avatar;
    }

    public Map<String, String> getCookieMap() {
        return cookieMap;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    /**
     * True only when accountName is non-empty and starts with "mt_".
     */
    public boolean isTempUser() {
        if (!TextUtils.isEmpty(accountName) && accountName.startsWith("mt_")) {
            return true;
        }
        return false;
    }

    /**
     * Marks the account as third-party. The uid comes from hxid, not from userInfo. The nickname
     * is set to accountName rather than to the third-party nickname. description is left
     * unchanged.
     */
    public void parseThirdUserInfo(ThirdUserInfo userInfo, String hxid, String accountName) {
        this.isthirdUser = true;
        this.uid = hxid;
        this.sex = userInfo.getGender();
        this.avatar = userInfo.getHeadUrl();
        this.accountName = accountName;
        this.nickname = accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCookieMap(Map<String, String> cookieMap) {
        this.cookieMap = cookieMap;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.sex);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.description);
        // The boolean is written as one byte, 1 or 0, between description and accountName.
        // ThsAccount(Parcel) reads it in that same position.
        dest.writeByte(this.isthirdUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.accountName);
    }

    public ThsAccount() {
    }

    protected ThsAccount(Parcel in) {
        this.uid = in.readString();
        this.sex = in.readString();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.description = in.readString();
        this.isthirdUser = in.readByte() != 0;
        this.accountName = in.readString();
    }

    public static final Creator<ThsAccount> CREATOR = new Creator<ThsAccount>() {
        @Override
        public ThsAccount createFromParcel(Parcel source) {
            return new ThsAccount(source);
        }

        @Override
        public ThsAccount[] newArray(int size) {
            return new ThsAccount[size];
        }
    };
}
