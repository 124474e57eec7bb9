/*
 * Holds a login passport made of sid, token, pwd, psum, signvalid, userid and account, read from a
 * stored string and written back as JSON or through a Parcel. parseThsPassport sorts the stored
 * string into three cases: empty for a first login, the word logout for a user who signed out, or
 * a JSON object whose fields initizlize copies. The query methods then judge the passport from
 * those fields. They check whether signvalid lies in the future and whether the fields present
 * match the third-party or the isThsLogin pattern.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同花顺登录凭证
 */
public class ThsLoginPassport implements JsonSerializable, Parcelable {

    /**
     * 首次登录还没有保存过token数据
     */
    private boolean isFirstLogin;
    private boolean isThirdLogin;
    /**
     * 用户主动退出登录了
     */
    private boolean isUserLogout;
    private String token;
    private String sid;
    private String pwd;
    private String psum;
    //账号凭证，有效时间
    private String signvalid;
    private String userid;
    private String account;

    public ThsLoginPassport() {

    }

    /**
     * 只是解析了登录的凭证
     */
    public static ThsLoginPassport parseThsPassport(String thsLoginData) {
        // A JSON parse failure is only printed, so the caller still gets a passport with every
        // field null and both flags false.
        ThsLoginPassport thsLoginPassport = new ThsLoginPassport();
        try {
            if(!TextUtils.isEmpty(thsLoginData)) {
                if("logout".equals(thsLoginData)){
                    //用户退出
                    thsLoginPassport.isUserLogout=true;
                } else {
                    //正常登录的用户
                    JSONObject json = new JSONObject(thsLoginData);
                    thsLoginPassport.initizlize(json);
                }

            }else{
                //首次登录
                thsLoginPassport.isFirstLogin=true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return thsLoginPassport;

    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSid() {
        return sid;
    }

    public String getSignvalid() {
        return signvalid;
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    @Override
    public void initizlize(JSONObject json) {
        // optString gives an empty string rather than null for a missing key, so fields set here
        // are never null.
        sid = json.optString("sid");
        signvalid = json.optString("signvalid");
        this.psum = json.optString("psum");
        token = json.optString("token");
        pwd = json.optString("pwd");
        userid = json.optString("userid");

        //同花顺登录所需要的
        account = json.optString("account");
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    /**
     * 是否有效
     */
    public boolean isPassportValid() {
        if (TextUtils.isEmpty(signvalid)) {
            return false;
        }
        // signvalid must be ten digits: a four-digit year, then month, day and hour. An unparsable
        // value counts as invalid, and a parsed one must lie after the current moment.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhh", Locale.CHINA);
        try {
            Date validDate = dateFormat.parse(signvalid);
            return validDate.after(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 有userid但缺少token或pwd时视为第三方登录
     */
    public boolean isThirdLogin() {
        // When userid is present, a missing token or a missing pwd is enough. A passport with
        // account, userid and pwd but no token makes both this check and isThsLogin true.
        return !TextUtils.isEmpty(userid) && (TextUtils.isEmpty(token) || TextUtils.isEmpty(pwd));
    }

    public boolean isThsLogin() {
        // All three of account, userid and pwd must be non-empty; token is not checked.
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(pwd);
    }

    public boolean isUserLogout() {
        return isUserLogout;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSignvalid(String signvalid) {
        this.signvalid = signvalid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value stores no entry, so unset fields are left out, and
            // initizlize reads them back as empty strings.
            json.put("sid", sid);
            json.put("signvalid", signvalid);
            json.put("psum", psum);
            json.put("token", token);
            json.put("pwd", pwd);
            json.put("userid", userid);
            json.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. The three
        // login flags are not written, so a passport rebuilt from a Parcel has them all false.
        dest.writeString(token);
        dest.writeString(signvalid);
        dest.writeString(sid);
        dest.writeString(account);
        dest.writeString(userid);
        dest.writeString(pwd);
        dest.writeString(psum);

    }

    protected ThsLoginPassport(Parcel in) {
        token = in.readString();
        signvalid = in.readString();
        sid = in.readString();
        account = in.readString();
        userid = in.readString();
        pwd = in.readString();
        psum = in.readString();
    }

    public static final Creator<ThsLoginPassport> CREATOR = new Creator<ThsLoginPassport>() {
        @Override
        public ThsLoginPassport createFromParcel(Parcel source) {
            return new ThsLoginPassport(source);
        }

        @Override
        public ThsLoginPassport[] newArray(int size) {
            return new ThsLoginPassport[size];
        }
    };
}
