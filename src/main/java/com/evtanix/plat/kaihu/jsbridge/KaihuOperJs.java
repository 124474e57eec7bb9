/*
 * Bridge object for the page's action events. onActionEvent splits a JSON array into single
 * requests that BaseJs runs as tasks, and onTask chooses the task type by handlerName.
 * onActionEventBack passes page data to the listener held by KaiHuJsBridgeMgr.
 */
package com.evtanix.plat.kaihu.jsbridge;

import android.webkit.JavascriptInterface;

import com.evtanix.plat.kaihu.jsbridge.H5KhTask.WebKhTask;
import com.evtanix.plat.kaihu.jsbridge.OperTask.WebOperTask;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaihuOperJs extends BaseJs {

    /**
     * Each array element becomes its own task. An element that is not an object throws and ends
     * the loop, but the elements before it are already queued.
     */
    @JavascriptInterface
    public void onActionEvent(String jsonArr) {
        KaiHuLogger.debug(TAG, "onActionEvent:" + jsonArr);
        try {
            JSONArray jsonArray = new JSONArray(jsonArr);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String jsonStr = obj.toString();
                runTask(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void onActionEventBack(String jsonStr) {
        KaiHuLogger.debug(TAG, "onActionEventBack1:" + jsonStr);
        try {
            KaiHuJsBridgeMgr.KaiHuJsBridgeInterface listener = KaiHuJsBridgeMgr.getInstance().getListener();
            if (listener != null) {
                JSONObject obj = new JSONObject(jsonStr);
                listener.dataFromJs(obj.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected IWebTask onTask(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            String handlerName = obj.optString("handlerName");
            if ("khh5".equals(handlerName)
                    || "lc_khh5".equals(handlerName)) {
                return WebKhTask.parseH5Kh(jsonStr, mActi, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return WebOperTask.createOperTask(jsonStr, mActi, this);
    }
}
