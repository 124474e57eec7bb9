/*
 * Accepts a JSON array of requests from page script and queues one task per element, built by
 * WebOperTask.createOperTask with the host Activity.
 */
package com.evtanix.plat.kaihu.sdk.jsbridge;

import android.webkit.JavascriptInterface;

import com.evtanix.plat.kaihu.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class KaihuOperJs extends BaseJs {
	@JavascriptInterface
    public void onActionEvent(String data) {
		Logger.log(TAG, "onActionEvent:" + data);
		try {
			JSONArray array = new JSONArray(data);
			final int len = array.length();
			for (int i = 0; i < len; i++) {
				// Elements before a non-object element are already queued when the exception stops
				// the loop.
				runTask(array.getJSONObject(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }

    @Override
    protected IWebTask onTask(String data) {
    	return WebOperTask.createOperTask(data, mActi, this);
    }


}
