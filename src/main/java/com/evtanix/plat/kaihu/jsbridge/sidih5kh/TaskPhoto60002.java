package com.evtanix.plat.kaihu.jsbridge.sidih5kh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.jsbridge.sidih5kh.model.AppMessage;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.IntentUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message 60002: the page asks for a photo. The camera screen opens under this task's id and the
 * message is answered at once; the photo reaches the page later as a "callMessage" whose results
 * hold its base64 data, or a -1 reply when no photo was taken.
 */
public class TaskPhoto60002 extends SdWebKhTask {
	private static final int IMAGE_TYPE = 100;

	private Activity getActivity() {
		return (Activity) mKhJs.getWebView().getContext();
	}

	@Override
	public JSONObject handleMessage(int msgId, AppMessage msg) {
		Activity acti = getActivity();
		Uri imgUri = Uri.fromFile(FileUtils.getNumberedImageFile(acti, IMAGE_TYPE));
		IntentUtil.startIntentForResult(acti, TakePhotoActivity.newIntent(acti, false, imgUri, IMAGE_TYPE, null, 1), getId());
		return buildMessageReturn(0, null, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String base64 = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			base64 = FileUtils.readUriAsBase64(getActivity(), data.getData());
		}
		try {
			if (TextUtils.isEmpty(base64)) {
				rspWeb(buildMessageReturn(-1, null, null));
			} else {
				JSONObject photo = new JSONObject();
				photo.put("base64", base64);
				rspWeb(buildMessageReturn(0, null, new JSONArray().put(photo)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleIntent(Intent intent) {
	}

	@Override
	public void onDestory() {
	}
}
