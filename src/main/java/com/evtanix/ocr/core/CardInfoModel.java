/*
 * Holds one card recognition result: a result code, the recognised text fields, and, in some
 * cases, the raw pixels with their size. The OCR engine in the same package creates an empty
 * instance and hands it to native recognition. It then sets the result code and may write
 * imageData, width and height directly through package access. Callers read everything back
 * through the getters and isSuccess.
 */
package com.evtanix.ocr.core;

import androidx.annotation.NonNull;

/**
 * 描述: 卡片信息
 */
public class CardInfoModel {

    /**
     * Result code doOcr sets when it does not run recognition; start also returns this value as
     * the handle when copying the model files fails.
     */
    public static final int ERROR_INIT_FAILED = 999;

    public static final int ERROR_INPUT_IMAGE_IS_NULL = 992;

    /**
     * Success code; isSuccess compares resultCode against it.
     */
    public static final int MOK = 0;

    /**
     * Defaults to 0, which equals MOK, so a model nobody has set a code on reports isSuccess true.
     */
    int resultCode;

    String name;//名称
    String gender;//性别
    String nationality;//民族
    String birthdate;//生日
    String address;//地址
    String idNo;//证件号码
    String duration;//有限期
    String authority;//签发机关

    int width;

    int height;

    /**
     * Stays null unless the engine copies the bitmap pixels in; toString leaves it out.
     */
    byte[] imageData;

    /**
     * Starts every text field as an empty string so the text getters never return null for a fresh
     * model; resultCode and imageData keep their Java defaults of 0 and null.
     */
    public CardInfoModel() {
        this.duration = "";
        this.authority = "";
        this.name = "";
        this.gender = "";
        this.nationality = "";
        this.birthdate = "";
        this.address = "";
        this.idNo = "";
        this.width = 0;
        this.height = 0;
    }

    /**
     * Copies each field through the getters; imageData takes the same array reference, so the copy
     * and the source share their pixel bytes.
     */
    public CardInfoModel(CardInfoModel card) {
        this.resultCode = card.getResultCode();
        this.name = card.getName();
        this.gender = card.getGender();
        this.nationality = card.getNationality();
        this.birthdate = card.getBirthdate();
        this.address = card.getAddress();
        this.idNo = card.getIdNo();
        this.duration = card.getDuration();
        this.authority = card.getAuthority();

        this.width = card.getWidth();
        this.height = card.getHeight();

        this.imageData = card.getImageData();
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new CardInfoModel(this);
    }

    public String getAddress() {
        return address;
    }

    public String getAuthority() {
        return authority;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getDuration() {
        return duration;
    }

    public String getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public String getIdNo() {
        return idNo;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String getName() {
        return name;
    }

    public String getNationality() {
        return nationality;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSuccess() {
        return resultCode == MOK;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "CardInfoModel{" +
                "resultCode=" + resultCode +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", nationality='" + nationality + '\'' +
                ", birthdate='" + birthdate + '\'' +
                ", address='" + address + '\'' +
                ", idNo='" + idNo + '\'' +
                ", duration='" + duration + '\'' +
                ", authority='" + authority + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
