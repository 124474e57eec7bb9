/*
 * Holds one advertisement's image address, jump link, display window and web-view flag. It is
 * filled either from a server JSON object by initizlize or from a database row by readCursor.
 * isOnShowTime compares the current clock with startTime and endTime, so both must hold epoch
 * milliseconds. initizlize scales the JSON values by 1000, while readCursor takes the stored
 * columns unchanged.
 */
package com.evtanix.plat.kaihu.model;

import android.database.Cursor;

import com.evtanix.plat.kaihu.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Adv implements JsonSerializable {

	private String advId;

	private String imgUrl;

	private long startTime;

	private long endTime;
	
	private long showTime;
	
	private String jumpUrlStr;
	
	private boolean isOpenInnerWebView;

	public Adv() {
	}
	
	public Adv(String advId) {
		this.advId = advId;
	}

	public String getAdvId() {
		return advId;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getJumpUrl() {
		return jumpUrlStr;
	}
	
	public long getShowTime() {
		return showTime;
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	public void initizlize(JSONObject jo) {
        imgUrl = jo.optString("imgurl");
        // JSON times are scaled by 1000 to milliseconds to match System.currentTimeMillis, e.g. a
        // starttime of 5 becomes 5000; a missing key yields 0.
        startTime = jo.optLong("starttime") * 1000;
        endTime = jo.optLong("endtime") * 1000;
        showTime = jo.optInt("showtime") * 1000;
        jumpUrlStr = jo.optString("jumpurl");
        isOpenInnerWebView = jo.optBoolean("isOpenInnerWebView");
        
        SimpleDateFormat sp = new SimpleDateFormat("yyyyMMdd HHmmss");
        Logger2.debug("Adv","st " + sp.format(new Date(startTime)) + " et " + sp.format(new Date(endTime)));
	}
	
	public boolean isOnShowTime () {
		long now = System.currentTimeMillis();
		// Both bounds are exclusive, so a now equal to startTime is not yet showing, and an
		// endTime of 0 from a missing key keeps the ad hidden.
		return (startTime < now && endTime > now);
	}

	public boolean isOpenInnerWebView() {
		return isOpenInnerWebView;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		return null;
	}

	public void readCursor(Cursor c) {
		advId = c.getString(c.getColumnIndex("adv_id"));
		imgUrl = c.getString(c.getColumnIndex("img_url"));
		startTime = c.getLong(c.getColumnIndex("start_time"));
		endTime = c.getLong(c.getColumnIndex("end_time"));		
		showTime = c.getLong(c.getColumnIndex("show_time"));
		jumpUrlStr = c.getString(c.getColumnIndex("jump_url"));
		// The column is read as text; only "true" in any letter case gives true, while null or any
		// other text gives false.
		isOpenInnerWebView = Boolean.parseBoolean(c.getString(c.getColumnIndex("is_open_inner_webview")));
	}
	
	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
