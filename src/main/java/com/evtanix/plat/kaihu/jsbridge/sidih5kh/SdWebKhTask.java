/*
 * Bridge tasks that take numeric message ids from JavaScript and reply with a JSON envelope.
 * parseData() turns the id string into a concrete task and attaches the JS interface. The final
 * handleMessage(AppMessage) wraps the subclass's JSON result. rspWeb() forwards replies through
 * that interface under "callMessage".
 */
package com.evtanix.plat.kaihu.jsbridge.sidih5kh;

import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.jsbridge.BaseWebTask;
import com.evtanix.plat.kaihu.jsbridge.JsInterface;
import com.evtanix.plat.kaihu.jsbridge.sidih5kh.model.AppMessage;
import com.evtanix.plat.kaihu.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdWebKhTask extends BaseWebTask implements ISdWebTask {

	/**
	 * Assigned only by parseData(); rspWeb() needs it set.
	 */
	protected JsInterface mKhJs;

	/**
	 * Final and empty, so subclasses cannot issue app requests through this path.
	 */
	@Override
	public final void reqApp() throws JSONException {
		return;
	}

	/**
	 * Calls the subclass handler with the message id, then serializes the envelope.
	 */
	@Override
	public final String handleMessage(AppMessage msg) {
		JSONObject msgJo = handleMessage(msg.getMsgId(), msg);
		// A null result becomes a -1 failure envelope, so callers always get JSON.
		if (msgJo == null) {
			msgJo = buildMessageReturn(-1, null, null);
		} else {
			try {
				// An error_no of "1" is rewritten to "0"; all other codes pass through unchanged.
				if ("1".equals(msgJo.optString("error_no"))) {
					msgJo.put("error_no", "0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msgJo.toString();
	}

	/**
	 * A non-numeric string makes Integer.parseInt throw NumberFormatException. Id 60002 maps to
	 * TaskPhoto60002, and every other id gets ErrorKhTask.
	 */
	public static ISdWebTask parseData(String jsData, JsInterface khJs) {
		int msgId = Integer.parseInt(jsData);
		LogUtil.debug("MessageManager", "msgId == " + msgId);
		SdWebKhTask task;
		switch (msgId) {
		case 60002:
			task = new TaskPhoto60002();
			break;
		default:
			task = new ErrorKhTask();
			break;
		}
		task.mKhJs = khJs;
		return task;
	}

	/**
	 * JSONObject and String payloads are both sent as text; any other type is silently dropped.
	 */
	@Override
	public void rspWeb(Object data) throws JSONException {
		if (data instanceof JSONObject) {
			mKhJs.rspWeb("callMessage", data.toString(), getId());
		} else if (data instanceof String) {
			mKhJs.rspWeb("callMessage", data.toString(), getId());
		}
	}

	public abstract JSONObject handleMessage(int msgId, AppMessage msg);

	/**
	 * {"error_no":"0","error_info":"xxx","results":[]}
	 *
	 * @param errorNo
	 *            error_no 错误代码
	 * @param errorInfo
	 *            error_info 错误信息
	 * @param dataJa
	 *            results 返回结果数组
	 */
	protected JSONObject buildMessageReturn(int errorNo, String errorInfo,
			JSONArray dataJa) {
		// Builds, for example, {"error_no":"-1","error_info":failure text,"results":[]} from (-1,
		// null, null).
		JSONObject msgJo = new JSONObject();
		try {
			msgJo.put("error_no", String.valueOf(errorNo));
			if (!TextUtils.isEmpty(errorInfo)) {
				msgJo.put("error_info", errorInfo);
			} else {
				// With no info given, zero or positive codes get the success text and negative
				// codes get the failure text.
				if (errorNo >= 0) {
					msgJo.put("error_info", "调用成功");
				} else {
					msgJo.put("error_info", "调用失败");
				}
			}
			msgJo.put("results", dataJa == null ? new JSONArray() : dataJa);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgJo;
	}

	/**
	 * Fallback for unknown ids: all lifecycle hooks and rspWeb are no-ops, so nothing is sent back
	 * to the web.
	 */
	private static class ErrorKhTask extends SdWebKhTask {
		@Override
		public void rspWeb(Object data) throws JSONException {
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
		}

		@Override
		public void handleIntent(Intent i) {
		}

		@Override
		public void onDestory() {
		}

		@Override
		public JSONObject handleMessage(int msgId, AppMessage msg) {
			return super.buildMessageReturn(-1, null, null);
		}
	}

}
