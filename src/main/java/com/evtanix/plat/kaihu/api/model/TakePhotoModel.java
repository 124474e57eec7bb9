/*
 * Serializable holder for a photo request: whether to take a photo or pick from the album, the
 * image type chosen from the TYPE_* constants, two OCR flags, an edge flag and a tip text.
 * parseParam is empty, so values come only from the defaults and the setters.
 */
package com.evtanix.plat.kaihu.api.model;

import com.evtanix.plat.kaihu.api.IModel;

import java.io.Serializable;
import java.util.Map;

/**
 * @Description 拍照参数
 */

public class TakePhotoModel implements IModel, Serializable {

    /**
     * Fixed identifier for the serialized form.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 图片类型-正面，身份证上带有照片的一面，会有人脸
     */
    public static final int TYPE_POSI = 1;
    /**
     * 图片类型-反面， 身份证上的反面，没有人脸
     */
    public static final int TYPE_NEGA = 2;
    /**
     * 图片类型-头像
     */
    public static final int TYPE_HEAD = 3;
    /**
     * 图片类型-其他
     */
    public static final int TYPE_OTHER = 4;
    /**
     * 图片类型-银行卡
     */
    public static final int TYPE_BANK_CARD = 5;
    /**
     * 相册的actionType
     */
    public static final String ALBUM_TYPE = "pickAlbum";
    /**
     * 拍照的actionType
     */
    public static final String PHOTO_TYPE = "takePhoto";
    /**
     * Defaults to PHOTO_TYPE; ALBUM_TYPE is the other defined value, but the setter accepts any
     * string.
     */
    private String actionType = PHOTO_TYPE;//拍照或选择相册

    private boolean needThsOcr = false;//是否需要Ths Ocr
    private boolean needYdbsOcr = false;//是否需要Ydbs Ocr
    /**
     * The only flag that defaults to true, while both OCR flags default to false.
     */
    private boolean needPicEdge = true;
    /**
     * Protected so subclasses can set it directly; its default of 0 matches none of the TYPE_*
     * constants.
     */
    protected int imageType;//图片类型，见TYPE_*常量
    private String tipInfo;//提示信息

    public String getActionType() {
        return actionType;
    }

    public int getImageType() {
        return imageType;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public boolean isNeedPicEdge() {
        return needPicEdge;
    }

    public boolean isNeedThsOcr() {
        return needThsOcr;
    }

    public boolean isNeedYdbsOcr() {
        return needYdbsOcr;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Accepts any int, not only the values 1 to 5 of the TYPE_* constants.
     */
    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setNeedPicEdge(boolean needPicEdge) {
        this.needPicEdge = needPicEdge;
    }

    public void setNeedThsOcr(boolean needThsOcr) {
        this.needThsOcr = needThsOcr;
    }

    public void setNeedYdbsOcr(boolean needYdbsOcr) {
        this.needYdbsOcr = needYdbsOcr;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }

    @Override
    public String toString() {
        // Quotes actionType and tipInfo and prints the booleans and imageType bare.
        return "TakePhotoModel{" +
                "actionType='" + actionType + '\'' +
                ", needThsOcr=" + needThsOcr +
                ", needYdbsOcr=" + needYdbsOcr +
                ", needPicEdge=" + needPicEdge +
                ", imageType=" + imageType +
                ", tipInfo='" + tipInfo + '\'' +
                '}';
    }

    /**
     * Left empty, so the map is ignored.
     */
    @Override public void parseParam(Map<String, Object> map) {

    }
}
