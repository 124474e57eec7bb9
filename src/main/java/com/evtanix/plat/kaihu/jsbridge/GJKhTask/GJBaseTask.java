/*
 * Builds a bridge task from a web action name and its JSON parameter string, choosing PhotoTask
 * for "chooseImg" and GJOtherTask for any other action, and sends replies back through the shared
 * GJKaihuJs object. reqApp must run before rspWeb, because it captures the reqId that rspWeb
 * echoes as rspId.
 */
package com.evtanix.plat.kaihu.jsbridge.GJKhTask;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.plat.kaihu.jsbridge.BaseWebTask;
import com.evtanix.plat.kaihu.jsbridge.GJKaihuJs;
import com.evtanix.plat.kaihu.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GJBaseTask extends BaseWebTask {
	private static final String TAG = "GJBaseTask";
	protected String reqId;
	protected Activity mActi;
	protected GJKaihuJs mGJKhJs;

	public static GJBaseTask createGJKhTask(String action, String params, Activity acti, GJKaihuJs gjKaihuJs) {
		GJBaseTask task = null;
		if ("chooseImg".equals(action)) {
			task = new PhotoTask();
		} else {
			task = new GJOtherTask();
		}
		task.action = action;
		task.mActi = acti;
		task.mGJKhJs = gjKaihuJs;
		try {
			// A malformed params string is only printed and jsonObj is not assigned here, which is
			// why reqApp checks it for null.
			task.jsonObj = new JSONObject(params);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		Logger2.log(TAG, "GJBaseTask " + task);
		return task;
	}
	
	String mRspJson;

	public String getRspJson() {
		return mRspJson;
	}

	@Override
	public void reqApp() {
		if (jsonObj != null) {
			reqId = jsonObj.optString("reqId");
		}
	}

	@Override
	public void rspWeb(Object param) throws JSONException {
		if (param instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject) param;
			// The caller's object is changed in place; a param that is not a JSONObject is dropped
			// without any reply.
			jsonObj.put("rspId", reqId);

			mGJKhJs.rspWeb(action, param.toString(), getId());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void handleIntent(Intent intent) {

	}

	@Override
	public void onDestory() {

	}

}
