/*
 * Holds button titles, share texts, logos and jump links read from a JSON object, and carries them
 * between Android components as a Parcelable. initizlize copies each key with optString, so
 * missing keys become empty strings, and only show_tougu_btn is turned into a boolean.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 * CREATOR lets the platform rebuild instances through that constructor.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Share implements JsonSerializable, Parcelable {

    private String khBtnTitle;
    private String khAdvTitle;
    private String khOperUrl;
    private String khLogoUrl;
    private String wxContent;
    private String wbContent;
    private String wxUrl;

    /**
     * 开户完成，转入投顾 文案
     */
    private String tgBtnTitle;
    /**
     * 开户完成，转入投顾 跳转链接
     */
    private String tgJumpUrl;
    /**
     * 是否显示 开户完成，转入投顾 链接
     */
    private boolean showTgBtn;

    /**
     * Parcelable requires this public static field named CREATOR; createFromParcel delegates to
     * the protected Parcel constructor and newArray supplies typed arrays of the requested size.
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
     * 活动跳转logo
     */
    private String jumpLogo;

    /**
     * 活动跳转url
     */
    private String jumpUrl;

    /**
     * 活动跳转协议
     */
    private String jumpPro;

    /**
     * ajj链接logo
     */
    private String ajjLogo;

    /**
     * ajj 活动文案
     */
    private String ajjText;

    /**
     * ajj 活动跳转链接文案
     */
    private String ajjJumpText;

    /**
     * ajj 活动跳转链接
     */
    private String ajjJumpUrl;

    /**
     * Leaves every string null and showTgBtn false until initizlize or the setters fill them, so
     * getters return null on a fresh instance.
     */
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
     * Returns the same field as getWxUrl, so setWxUrl changes the result of both.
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

    /**
     * A null argument leaves the object untouched; otherwise every string field is overwritten,
     * with "" for missing keys.
     */
    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            khBtnTitle = jsonObject.optString("kh_btn_title");
            khAdvTitle = jsonObject.optString("kh_adv_title");
            khOperUrl = jsonObject.optString("kh_oper_url");
            khLogoUrl = jsonObject.optString("kh_logo_url");
            wxContent = jsonObject.optString("wx_content");
            wbContent = jsonObject.optString("wb_content");
            wxUrl = jsonObject.optString("wx_url");

            // 开户完成，转入投顾 文案
            tgBtnTitle = jsonObject.optString("tougu_btn_title");
            // 开户完成，转入投顾 跳转链接
            tgJumpUrl = jsonObject.optString("tougu_jump_url");
            // Only the exact string "1" gives true; a missing key yields "" and therefore false.
            showTgBtn = "1".equals(jsonObject.optString("show_tougu_btn"));

            jumpLogo = jsonObject.optString("activity_jump_logo");
            jumpUrl = jsonObject.optString("activity_jump_url");
            jumpPro = jsonObject.optString("activity_jump_protocol");

            // The four kh_result_page_* keys feed the ajj* fields.
            ajjLogo = jsonObject.optString("kh_result_page_pic_url");
            ajjText = jsonObject.optString("kh_result_page_character");
            ajjJumpText = jsonObject.optString("kh_result_page_character_link");
            ajjJumpUrl = jsonObject.optString("kh_result_page_link");

        }
    }

    public boolean isShowTgBtn() {
        return showTgBtn;
    }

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
    public JSONObject toJson() throws JSONException {
        return null;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the Parcel constructor: inserting, removing or reordering
     * a field here without the same change there shifts every later read onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.khBtnTitle);
        dest.writeString(this.khAdvTitle);
        dest.writeString(this.khOperUrl);
        dest.writeString(this.khLogoUrl);
        dest.writeString(this.wxContent);
        dest.writeString(this.wbContent);
        dest.writeString(this.wxUrl);
        // The boolean travels as a single byte, 1 for true and 0 for false, placed between wxUrl
        // and tgBtnTitle.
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
     * Reads in exactly the order writeToParcel writes; any nonzero byte restores showTgBtn as
     * true, so the 1 written for true round-trips correctly.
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
