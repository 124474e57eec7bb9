/*
 * Holds a third-party login profile built from a JSON string and passed between Android components
 * as a Parcel. parseJson fills the fields, prefixing the open id, joining province and city, and
 * reducing gender to a code; only gender and head url have getters.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdUserInfo implements Parcelable
{
    private String nickName;
    private String openId;
    private String gender;
    private String headUrl;
    private String location;

    /**
     * Returns null when the text is not valid JSON. Absent keys become "" through optString, so
     * location is province and city run together, e.g. "Guangdong" and "Shenzhen" give
     * "GuangdongShenzhen".
     */
    public static ThirdUserInfo parseJson(String jsonStr)
    {
        try
        {
            ThirdUserInfo info = new ThirdUserInfo();
            JSONObject result = new JSONObject(jsonStr);
            info.openId = "0100_" + result.optString("openid");
            info.nickName = result.optString("nickName");
            info.headUrl = result.optString("headurl");
            info.location = result.optString("province") + result.optString("city");
            info.gender = normalizeGender(result.optString("gender"));
            return info;
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps to "1" or "2" and anything else, including null or empty, to "0". The match is made
     * after trimming but is case-sensitive, so " m " gives "1" while "M" gives "0".
     */
    private static String normalizeGender(String oriGender)
    {
        if (!TextUtils.isEmpty(oriGender))
        {
            oriGender = oriGender.trim();
            if ("男".equals(oriGender) || "m".equals(oriGender) || "1".equals(oriGender))
            {
                return "1";
            }
            if ("女".equals(oriGender) || "f".equals(oriGender) || "2".equals(oriGender))
            {
                return "2";
            }
        }
        return "0";
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order (openId, nickName, gender, location, headUrl) differs from declaration order
        // and must match the Parcel constructor.
        dest.writeString(this.openId);
        dest.writeString(this.nickName);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        dest.writeString(this.headUrl);
    }

    public ThirdUserInfo()
    {
    }

    public String getGender()
    {
        return gender;
    }

    public String getHeadUrl()
    {
        return headUrl;
    }

    protected ThirdUserInfo(Parcel in)
    {
        this.openId = in.readString();
        this.nickName = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        this.headUrl = in.readString();
    }

    public static final Parcelable.Creator<ThirdUserInfo> CREATOR = new Parcelable.Creator<ThirdUserInfo>()
    {
        @Override
        public ThirdUserInfo createFromParcel(Parcel source)
        {
            return new ThirdUserInfo(source);
        }

        @Override
        public ThirdUserInfo[] newArray(int size)
        {
            return new ThirdUserInfo[size];
        }
    };
}
