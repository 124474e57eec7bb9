/*
 * Holds the account-opening, sharing, tg-page and result-page texts and addresses read from one
 * JSON object, and carries them between Android components as a Parcelable. initizlize fills all
 * seventeen fields from fixed snake_case keys and turns the show_tougu_btn string into a boolean.
 * The Parcel constructor reads the fields back in exactly the order writeToParcel writes them, so
 * the two lists must always change together. A few setters let callers replace the opening and
 * WeChat values after parsing.
 */
package com.evtanix.plat.kaihu.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Share implements JsonSerializable, Parcelable {

    private String khBtnTitle;// 我要开户按钮
    private String khAdvTitle;// 开户提示语
    private String khOperUrl;// 开户操作界面地址
    private String khLogoUrl;// 经纪人logo

    private String wxContent;// 微信长文分享
    private String wbContent;// 微博长文分享
    private String wxUrl;// 分享链接

    private boolean showTgBtn;// 是否显示投顾页
    private String tgBtnTitle;// 投顾btn标题
    private String tgJumpUrl;// 投顾页地址

    private String jumpLogo;// 营业部活动开户图片URL
    private String jumpUrl;  // 开户结果页访问地址
    private String jumpPro;// 开户结果页活动页协议

    private String ajjLogo;// 安家基金开户图片URL
    private String ajjText;// 安家基金开户文字内容
    private String ajjJumpText;// 跳转文字内容
    private String ajjJumpUrl;// 安家基金开户跳转地址

    public Share() {
    }

    public String getAjjJumpText() {
        return ajjJumpText;
    }

    public String getAjjJumpUrl() {
        return ajjJumpUrl;
    }

    public String getAjjLogo() {
        return ajjLogo;
    }

    public String getAjjText() {
        return ajjText;
    }


    public String getJumpLogo() {
        return jumpLogo;
    }

    public String getJumpPro() {
        return jumpPro;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getKhAdvTitle() {
        return khAdvTitle;
    }

    public String getKhBtnTitle() {
        return khBtnTitle;
    }

    public String getKhLogoUrl() {
        return khLogoUrl;
    }

    public String getKhOperUrl() {
        return khOperUrl;
    }

    /**
     * Returns the same wxUrl field as getWxUrl, so the share link and the WeChat link are always
     * one value.
     */
    public String getShareUrl() {
        return wxUrl;
    }

    public String getTgBtnTitle() {
        return tgBtnTitle;
    }

    public String getTgJumpUrl() {
        return tgJumpUrl;
    }

    public String getWbContent() {
        return wbContent;
    }

    public String getWxContent() {
        return wxContent;
    }

    public String getWxUrl() {
        return wxUrl;
    }

    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        // A null object leaves every field untouched, which is null after the public constructor.
        // optString returns an empty string for a missing key instead of throwing, so absent keys
        // never stop parsing.
        if (jsonObject != null) {

            khBtnTitle = jsonObject.optString("kh_btn_title");
            khAdvTitle = jsonObject.optString("kh_adv_title");
            khOperUrl = jsonObject.optString("kh_oper_url");
            khLogoUrl = jsonObject.optString("kh_logo_url");

            wxContent = jsonObject.optString("wx_content");
            wbContent = jsonObject.optString("wb_content");
            wxUrl = jsonObject.optString("wx_url");

            tgBtnTitle = jsonObject.optString("tougu_btn_title");
            tgJumpUrl = jsonObject.optString("tougu_jump_url");
            // The adviser button is on only when the value reads as "1", either as a string or as
            // the number 1. Values such as "0" or "true", or a missing key, leave it false.
            showTgBtn = "1".equals(jsonObject.optString("show_tougu_btn"));

            jumpLogo = jsonObject.optString("activity_jump_logo");
            jumpUrl = jsonObject.optString("activity_jump_url");
            jumpPro = jsonObject.optString("activity_jump_protocol");

            // The ajj fields are filled from the kh_result_page keys, so their field names do not
            // match the JSON names.
            ajjLogo = jsonObject.optString("kh_result_page_pic_url");
            ajjText = jsonObject.optString("kh_result_page_character");
            ajjJumpText = jsonObject.optString("kh_result_page_character_link");
            ajjJumpUrl = jsonObject.optString("kh_result_page_link");
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public boolean isShowTgBtn() {
        return showTgBtn;
    }

    /**
     * Setters exist only for the four kh fields and for wxContent and wxUrl. All other fields
     * change only through initizlize or unparcelling.
     */
    public void setKhAdvTitle(String khAdvTitle) {
        this.khAdvTitle = khAdvTitle;
    }

    public void setKhBtnTitle(String khBtnTitle) {
        this.khBtnTitle = khBtnTitle;
    }

    public void setKhLogoUrl(String khLogoUrl) {
        this.khLogoUrl = khLogoUrl;
    }

    public void setKhOperUrl(String khOperUrl) {
        this.khOperUrl = khOperUrl;
    }

    public void setWxContent(String wxContent) {
        this.wxContent = wxContent;
    }

    public void setWxUrl(String wxUrl) {
        this.wxUrl = wxUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout. The Parcel constructor reads the same seventeen
        // values in the same sequence, and any mismatch shifts every later value into the wrong
        // field.
        dest.writeString(this.khBtnTitle);
        dest.writeString(this.khAdvTitle);
        dest.writeString(this.khOperUrl);
        dest.writeString(this.khLogoUrl);
        dest.writeString(this.wxContent);
        dest.writeString(this.wbContent);
        dest.writeString(this.wxUrl);
        // The flag goes out as one byte, 1 for true and 0 for false. The reader treats any nonzero
        // byte as true.
        dest.writeByte(this.showTgBtn ? (byte) 1 : (byte) 0);
        dest.writeString(this.tgBtnTitle);
        dest.writeString(this.tgJumpUrl);
        dest.writeString(this.jumpLogo);
        dest.writeString(this.jumpUrl);
        dest.writeString(this.jumpPro);
        dest.writeString(this.ajjLogo);
        dest.writeString(this.ajjText);
        dest.writeString(this.ajjJumpText);
        dest.writeString(this.ajjJumpUrl);
    }

    /**
     * Android calls CREATOR to rebuild Share objects and arrays from a parcel. It hands each
     * parcel to the protected constructor.
     */
    public static final Creator<Share> CREATOR = new Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel source) {
            return new Share(source);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };

    /**
     * Reads values in the exact order writeToParcel wrote them, with showTgBtn in eighth place
     * between wxUrl and tgBtnTitle.
     */
    protected Share(Parcel in) {
        this.khBtnTitle = in.readString();
        this.khAdvTitle = in.readString();
        this.khOperUrl = in.readString();
        this.khLogoUrl = in.readString();
        this.wxContent = in.readString();
        this.wbContent = in.readString();
        this.wxUrl = in.readString();
        this.showTgBtn = in.readByte() != 0;
        this.tgBtnTitle = in.readString();
        this.tgJumpUrl = in.readString();
        this.jumpLogo = in.readString();
        this.jumpUrl = in.readString();
        this.jumpPro = in.readString();
        this.ajjLogo = in.readString();
        this.ajjText = in.readString();
        this.ajjJumpText = in.readString();
        this.ajjJumpUrl = in.readString();
    }
}
