/*
 * Describes one offline branch office parsed from a JSON object, covering its name, address,
 * codes, distance, recommendation flag, phone number, coordinates and position. initizlize fills
 * every field from its own key in one pass. The setters let callers override single values
 * afterwards.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线下营业厅信息
 */
public class OfflineQs implements JsonSerializable {

    private String title;
    private String addr;
    private String qsid;
    private String branchNo;
    /**
     * Kept as the string received, not parsed into a number, so sorting or arithmetic needs an
     * explicit conversion.
     */
    private String distance;
    private String recommend;
    private String tel;
    /**
     * Coordinates stay strings; callers must parse them before using them in any map or distance
     * calculation.
     */
    private String latitude; // 纬度
    private String longitude; // 经度
    /**
     * Filled by optInt, so a missing or non-numeric "position" yields 0.
     */
    private int position; // 位置

    public String getAddr() {
        return addr;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getPosition() {
        return position;
    }

    public String getQsid() {
        return qsid;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getTel() {
        return tel;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each string field becomes "" when its key is absent, because optString defaults to the empty
     * string. The JSON key "number" feeds branchNo, not a field of that name. A null argument
     * throws NullPointerException, since the method never checks for it.
     */
    @Override
    public void initizlize(JSONObject json) throws JSONException {
        title = json.optString("title"); // 分公司名称
        addr = json.optString("addr"); // 地址
        qsid = json.optString("qsid"); // 分公司的标示id
        branchNo = json.optString("number"); // 分公司营业部代码
        distance = json.optString("distance"); // 公里数
        // Stored verbatim as a string; no boolean conversion happens here.
        recommend = json.optString("recommend"); // 是否是推荐的
        tel = json.optString("tel"); // 电话
        latitude = json.optString("latitude"); // 纬度
        longitude = json.optString("longitude"); // 经度
        position = json.optInt("position"); // 位置
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setQsid(String qsid) {
        this.qsid = qsid;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
