/*
 * Holds an account's profile and cookies, filled either from a JSON object or from third-party
 * login data, and passed between components as JSON or as a Parcel. initizlize and toJson use the
 * same keys, so a toJson result can be read back by initizlize. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. The cookie map is set only through its
 * setter and is written to neither the JSON nor the Parcel form.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThsAccount implements JsonSerializable,Parcelable {
    private Map<String, String> cookieMap;
    private String uid;
    private String sex;
    private String avatar;
    private String nickname;
    private String description;
    private String accountName;
    /**
     * Public and mutable; parseThirdUserInfo also sets it to true.
     */
    public boolean isthirdUser;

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

    @Override
    public void initizlize(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, so these fields hold empty strings
        // rather than null when keys are absent; a missing isthirdUser reads as false.
        this.uid=jsonObject.optString("uid");
        this.sex=jsonObject.optString("sex");
        this.avatar=jsonObject.optString("avatar");
        this.nickname=jsonObject.optString("nickname");
        this.description=jsonObject.optString("descroption");
        this.accountName=jsonObject.optString("account");
        this.isthirdUser = jsonObject.optBoolean("isthirdUser");
    }

    public boolean isTempUser(){
        // Example: mt_ab12 gives true, while null, an empty name or ab12 give false.
        return !TextUtils.isEmpty(accountName) && accountName.startsWith("mt_");
    }

    /**
     * Overwrites the identity fields and reuses the account string as the nickname; description
     * and cookieMap keep their previous values.
     */
    public void parseThirdUserInfo(ThirdUserInfo info,String uid,String account){
        this.isthirdUser = true;
        this.uid = uid;
        this.sex = info.getGender();
        this.avatar = info.getHeadUrl();
        this.accountName = account;
        this.nickname = account;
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
    public JSONObject toJson() {
        JSONObject jsonObject=new JSONObject();
        try {
            // On Android, put with a null value removes the key, so null fields are left out of
            // the JSON rather than written as null.
            jsonObject.put("uid",uid);
            jsonObject.put("sex",sex);
            jsonObject.put("avatar",avatar);
            jsonObject.put("nickname",nickname);
            jsonObject.put("descroption",description);
            jsonObject.put("account",accountName);
            jsonObject.put("isthirdUser",isthirdUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public ThsAccount() {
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
        // The boolean travels as one byte, 1 or 0, placed between description and accountName; the
        // reading constructor depends on that position.
        dest.writeByte(this.isthirdUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.accountName);
    }

    protected ThsAccount(Parcel in) {
        this.uid = in.readString();
        this.sex = in.readString();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.description = in.readString();
        this.isthirdUser = in.readByte() != 0;
        this.accountName=in.readString();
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
