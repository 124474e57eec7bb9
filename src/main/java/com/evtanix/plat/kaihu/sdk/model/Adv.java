/*
 * Holds one advertisement entry and answers whether the current time lies inside its display
 * window. The entry can be filled from a JSON object or from a database cursor row. The JSON path
 * multiplies time values by 1000, while the cursor path reads them unchanged, so stored rows must
 * already hold milliseconds.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.database.Cursor;

import com.evtanix.plat.kaihu.sdk.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Adv implements JsonSerializable {
    private String advId;
    private String imgUrl;
    private long startTime;
    private long endTime;
    private long showTime;// 毫秒
    private String jumpUrlStr;
    private boolean isOpenInnerWebView;

    public Adv() {
    }

    public Adv(String ulr) {
        this.advId = ulr;
    }

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrlStr;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public void initizlize(JSONObject jsonObj) {
        imgUrl = jsonObj.optString("imgurl");
        // Time values arrive divided by 1000 and are stored in milliseconds, as Date and
        // System.currentTimeMillis expect, so starttime 1500 becomes 1500000. A missing key gives
        // 0.
        startTime = jsonObj.optLong("starttime") * 1000;
        endTime = jsonObj.optLong("endtime") * 1000;
        showTime = jsonObj.optInt("showtime") * 1000;
        jumpUrlStr = jsonObj.optString("jumpurl");
        isOpenInnerWebView = jsonObj.optBoolean("isOpenInnerWebView");
        // The formatter uses the device's default locale and time zone and only feeds the debug
        // log line below.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HHmmss");
        Logger.debug("Adv", "st " + f.format(new Date(startTime)) + " et " + f.format(new Date(endTime)));
    }

    /**
     * Both bounds are exclusive, so a current time equal to startTime or endTime returns false. An
     * entry that was never filled has both times at 0 and also returns false.
     */
    public boolean isOnShowTime() {
        long currentTime = System.currentTimeMillis();
        return startTime < currentTime && currentTime < endTime;
    }

    public boolean isOpenInnerWebView() {
        return isOpenInnerWebView;
    }

    public void readCursor(Cursor c) {
        advId = c.getString(c.getColumnIndex("adv_id"));
        imgUrl = c.getString(c.getColumnIndex("img_url"));
        startTime = c.getLong(c.getColumnIndex("start_time"));
        endTime = c.getLong(c.getColumnIndex("end_time"));
        showTime = c.getLong(c.getColumnIndex("show_time"));
        jumpUrlStr = c.getString(c.getColumnIndex("jump_url"));
        // Boolean.parseBoolean yields true only for the text "true" in any letter case, so any
        // other stored value, or null, reads as false.
        isOpenInnerWebView = Boolean.parseBoolean(c.getString(c.getColumnIndex("is_open_inner_webview")));

    }
}
