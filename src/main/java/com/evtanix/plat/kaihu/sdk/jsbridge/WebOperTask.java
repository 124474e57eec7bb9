/*
 * Base task for one bridge request. createOperTask parses the request JSON, picks the task class
 * from handlerName, and copies the handler name, callback id, data and its action onto the task.
 * rspWeb wraps a result with the callback id and handler name and hands it to the bridge, which
 * removes the task and runs the reply script.
 */
package com.evtanix.plat.kaihu.sdk.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebOperTask extends BaseWebTask {
    /**
     * Static, so every constructor overwrites it; it holds the simple name of the most recently
     * built task.
     */
    protected static String TAG = "";
    protected JsInterface mOperJs;
    protected Activity mActi;
    
    private boolean isDestroyed;
    
    protected boolean isDestroyed() {
        return isDestroyed;
    }
    
    protected WebOperTask() {
        TAG = getClass().getSimpleName();
    }
    
    public static WebOperTask createOperTask(String reqData, Activity acti,
            JsInterface operJs) {
        WebOperTask task = null;
        try {
            JSONObject obj = new JSONObject(reqData);
            String handlerName = obj.optString(OperField.HANDLER_NAME);
            String callbackId = obj.optString(OperField.CALLBACK_ID);
            JSONObject data = obj.optJSONObject(OperField.DATA);

            String action = "";
            if (data != null) {
                action = data.optString(OperField.ACTION);
            }
            // jumpPage yields null and so no task; any other handler name, including an empty or
            // missing one, yields a ThsOperTask. A JSONException also returns null.
            if (!OperField.HANDLER_JUMP_PAGE.equals(handlerName)) {
                task = new ThsOperTask();
            }

            if (task != null) {
                task.action = action;
                task.mCallbackId = callbackId;
                task.mHandleName = handlerName;
                task.mActi = acti;
                task.mOperJs = operJs;
                task.jsonObj = data;
            }
            Logger.log(TAG, "webOperTask " + task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return task;
    }


    @Override
    public void onDestory() {
        // Only sets a flag; subclasses read it through isDestroyed().
        isDestroyed = true;
    }
    
    protected String getString(int strId) {
        return mActi != null ? mActi.getString(strId) : "";
    }
    
    protected void toast(String str) {
        if (mActi != null) {
            ToastUtils.showText(mActi, str);
        }
    }
    
    protected void toast(int resId) {
        if (mActi != null) {
            ToastUtils.showRes(mActi, resId);
        }
    }

    @Override
    public void rspWeb(Object rspData) throws JSONException {
        JSONObject rsp = new JSONObject();
        rsp.put(OperField.RESPONSE_ID, mCallbackId);
        rsp.put(OperField.HANDLER_NAME, mHandleName);
        // Adds action to the caller's own object. Example: handler "x" with request data
        // {"action":"a"} gives responseData {"errorNo":"-1000","errorInfo":...,"action":"a"}, with
        // responseId equal to the request's callbackId.
        if (!TextUtils.isEmpty(action) && rspData instanceof JSONObject) {
            ((JSONObject) rspData).put(OperField.ACTION, action);
        }
        rsp.put(OperField.RESPONSE_DATA, rspData);
        if (mOperJs != null) {
            mOperJs.rspWeb(
                    "window.WebViewJavascriptBridge._handleMessageFromObjC",
                    rsp.toString(), getId()
            );
        }

    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public abstract void reqApp() throws JSONException;
}
