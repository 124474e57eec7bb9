/*
 * Normalises third-party login profiles into one shape: uid, nickname, gender, area and avatar
 * URL. Each parse method builds a new instance from that provider's JSON keys. The method prefixes
 * uid with a provider tag, so ids from different sources cannot collide. All of them return null
 * on malformed JSON. Gender is mapped to "1", "2" or "0" by transferGender. initJsonStr and
 * toJsonStr share one key set for storing the result, and toMap copies four fields into request
 * parameters.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdUserInfo implements Parcelable {
    /**
     * Provider tags put in front of uid to mark which platform the id came from.
     */
    private static final String THIRD_IDSTR_WEIXIN = "0010_";
    private static final String THIRD_IDSTR_WEIBO = "1000_";
    private static final String THIRD_IDSTR_TENCENT = "0100_";

    private static final String THIRD_GENDER_M = "1";
    private static final String THIRD_GENDER_F = "2";
    private static final String THIRD_GENDER_UNKNOWN = "0";

    private String uid;
    private String nickName;
    private String gender;
    private String area;
    private String headUrl;

    /**
     * Reads the id from the JSON "openid" key and the nickname from the camel-case "nickName" key.
     * A missing key gives "", so uid can be just the prefix.
     */
    public static ThirdUserInfo parseTencent(String jsonStr) {
        try {
            ThirdUserInfo weiXinInfo = null;
            JSONObject jsonObject = new JSONObject(jsonStr);
            weiXinInfo = new ThirdUserInfo();
            weiXinInfo.uid = THIRD_IDSTR_TENCENT + jsonObject.optString("openid");
            weiXinInfo.nickName = jsonObject.optString("nickName");
            weiXinInfo.headUrl = jsonObject.optString("headurl");
            // Province and city are joined with no separator, for example "Guangdong" + "Shenzhen"
            // gives "GuangdongShenzhen".
            weiXinInfo.area = jsonObject.optString("province") + jsonObject.optString("city");
            weiXinInfo.gender = transferGender(jsonObject.optString("gender"));
            return weiXinInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the openId passed by the caller instead of a JSON field, and reads the nickname from
     * "nickname" and the avatar from "figureurl_qq_2".
     */
    public static ThirdUserInfo parseTencent(String jsonStr, String openId) {
        try {
            ThirdUserInfo weiXinInfo = null;
            JSONObject jsonObject = new JSONObject(jsonStr);
            weiXinInfo = new ThirdUserInfo();
            weiXinInfo.uid = THIRD_IDSTR_TENCENT + openId;
            weiXinInfo.nickName = jsonObject.optString("nickname");
            weiXinInfo.headUrl = jsonObject.optString("figureurl_qq_2");
            weiXinInfo.area = jsonObject.optString("province") + jsonObject.optString("city");
            weiXinInfo.gender = transferGender(jsonObject.optString("gender"));
            return weiXinInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ThirdUserInfo parseWeibo(String jsonStr) {
        try {
            ThirdUserInfo weiXinInfo = null;
            JSONObject jsonObject = new JSONObject(jsonStr);
            weiXinInfo = new ThirdUserInfo();
            weiXinInfo.uid = THIRD_IDSTR_WEIBO + jsonObject.optString("id");
            weiXinInfo.nickName = jsonObject.optString("name");
            weiXinInfo.headUrl = jsonObject.optString("profile_image_url");
            // Weibo supplies a single "location" string, which is used as the area as it is.
            weiXinInfo.area = jsonObject.optString("location");
            weiXinInfo.gender = transferGender(jsonObject.optString("gender"));
            return weiXinInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ThirdUserInfo parseWeixin(String jsonStr) {
        try {
            ThirdUserInfo weiXinInfo = null;
            JSONObject jsonObject = new JSONObject(jsonStr);
            weiXinInfo = new ThirdUserInfo();
            // The id comes from "unionid" and the gender from the "sex" key.
            weiXinInfo.uid = THIRD_IDSTR_WEIXIN + jsonObject.optString("unionid");
            weiXinInfo.nickName = jsonObject.optString("nickname");
            weiXinInfo.headUrl = jsonObject.optString("headimgurl");
            weiXinInfo.area = jsonObject.optString("province") + jsonObject.optString("city");
            weiXinInfo.gender = transferGender(jsonObject.optString("sex"));
            return weiXinInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive after trimming. "男", "m" or "1" gives "1". "女", "f" or
     * "2" gives "2". Anything else, such as "M" or "male", gives "0", as does an empty value.
     * Numeric codes that are already "1" or "2" pass through unchanged.
     */
    private static String transferGender(String gender) {
        if (TextUtils.isEmpty(gender)) {
            return THIRD_GENDER_UNKNOWN;
        } else {
            gender = gender.trim();
            if ("男".equals(gender) || "m".equals(gender) || THIRD_GENDER_M.equals(gender)) {
                return THIRD_GENDER_M;
            } else if ("女".equals(gender) || "f".equals(gender) || THIRD_GENDER_F.equals(gender)) {
                return THIRD_GENDER_F;
            } else {
                return THIRD_GENDER_UNKNOWN;
            }
        }
    }

    public String getArea() {
        return area;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Reads the keys that toJsonStr writes. On malformed JSON it leaves the fields unchanged. A
     * missing key gives "".
     */
    public void initJsonStr(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            this.uid = json.optString("uid");
            this.nickName = json.optString("nickname");
            this.gender = json.optString("gender");
            this.area = json.optString("area");
            this.headUrl = json.optString("headurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null field is simply absent from the
            // output.
            json.put("uid", uid);
            json.put("nickname", nickName);
            json.put("gender", gender);
            json.put("area", area);
            json.put("headurl", headUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * headUrl is not copied. nickName must be non-null, because trim runs first. All spaces are
     * then removed, so "  Li Ming " becomes "LiMing".
     */
    public void toMap(Map<String, String> paramMap) {
        paramMap.put("third_uid", uid);
        paramMap.put("third_nickname", nickName.trim().replace(" ", ""));
        paramMap.put("third_gender", gender);
        paramMap.put("third_area", area);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickName);
        dest.writeString(this.gender);
        dest.writeString(this.area);
        dest.writeString(this.headUrl);
    }

    public ThirdUserInfo() {
    }

    protected ThirdUserInfo(Parcel in) {
        this.uid = in.readString();
        this.nickName = in.readString();
        this.gender = in.readString();
        this.area = in.readString();
        this.headUrl = in.readString();
    }

    public static final Creator<ThirdUserInfo> CREATOR = new Creator<ThirdUserInfo>() {
        @Override
        public ThirdUserInfo createFromParcel(Parcel source) {
            return new ThirdUserInfo(source);
        }

        @Override
        public ThirdUserInfo[] newArray(int size) {
            return new ThirdUserInfo[size];
        }
    };
}
