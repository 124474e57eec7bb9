/*
 * Base for the H5 account-opening bridge tasks. parseH5Kh reads a JSON request from the web page,
 * picks a task subclass by its "action", and fills in the activity, JS interface, callback data
 * and request object the task works on. reqApp then stores the action and reqId; the subclass does
 * its work and answers through rspWeb, which formats the reply for one of two calling styles.
 * Error-reply helpers and empty defaults for activity results, destroy and intent handling are
 * also here.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.api.KaiHuOpenApiManager;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.jsbridge.BaseWebTask;
import com.evtanix.plat.kaihu.jsbridge.JsInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebKhTask extends BaseWebTask {

    protected Activity mActi;
    protected JsInterface mKhJs;
    protected String reqId;
    protected String action;
    private static final String TAG = "WebKhTask";

    /**
     * Accepts either a bridge envelope with handlerName, callbackId and data, or a plain object
     * with "action" at the top level. The JSONException is caught here, so it returns null when
     * the request is not valid JSON, when data is neither an object nor a JSON string, or when
     * action is missing.
     */
    public static WebKhTask parseH5Kh(String request, Activity activity, JsInterface jsInterface) {
        KaiHuOpenApiManager.getInstance().setNotInKaiHu(false);
        WebKhTask khTask = null;
        try {
            String handleName = null;
            String callbackId = null;
            JSONObject jsonObject = new JSONObject(request);
            // In the envelope form, "data" may be a nested object or a string holding JSON; either
            // way it replaces the request object.
            if (jsonObject.opt("handlerName") != null) {
                handleName = jsonObject.optString("handlerName");
                callbackId = jsonObject.optString("callbackId");
                JSONObject data = jsonObject.optJSONObject("data");
                if (null == data) {
                    data = new JSONObject(jsonObject.optString("data"));
                }
                jsonObject = data;
            }
            String action = jsonObject.getString("action");
            StatUtil.recordProtocolAction(activity, action);
            if ("takePhoto".equals(action) || "pickAlbum".equals(action)) {
                khTask = new PhotoTask();
            } else if ("card_local_ocr".equals(action)) {
                khTask = new BankPhotoTask();
            } else if ("videoWitness".equals(action)) {
                khTask = new VideoWitness();
            } else if (action.equals("getUserId") || action.equals("customerService")) {
                khTask = new LcVideoKhTask();
            } else if ("registerKeyPressed".equals(action)) {
                khTask = new KeyPressedTask();
            } else if ("videoRecord".equals(action)) {
                khTask = new VideoRecordTask();
            } else if ("liveDetection".equals(action)) {
                khTask = new LiveDetectionTask();
            } else if ("videoRecordAi".equals(action)) {
                khTask = new VideoRecordAITask();
            } else if ("jgVideoWitness".equals(action)) {
                khTask = new ZegoVideoWitness();
            } else if ("readRecord".equals(action)) {
                khTask = new ReadRecordTask();
            } else {
                khTask = new OtherH5Task();
            }
            // These fields are set after construction, so task constructors cannot use them, but
            // reqApp and later calls can.
            khTask.mActi = activity;
            khTask.mKhJs = jsInterface;
            khTask.mHandleName = handleName;
            khTask.mCallbackId = callbackId;
            khTask.jsonObj = jsonObject;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return khTask;
    }

    @Override
    public void reqApp() throws JSONException {
        // optString gives "" for missing keys, so action and reqId are never null after this.
        // Subclasses that override reqApp call super.reqApp() to get them.
        action = jsonObj.optString("action");
        reqId = jsonObj.optString("reqId");
    }

    protected void rspUnSupportWeb() {
        // Sends errorNo "-1000" with a message saying this client version does not support the
        // protocol.
        rspErrorNoInfoWeb("-1000", "客户端该版本不支持该接口协议");
    }

    protected void rspErrorNoInfoWeb(String errorNo, String errorInfo) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("errorNo", errorNo);
        param.put("errorInfo", errorInfo);
        rspParamWeb(param);
    }

    /**
     * A null map sends nothing; otherwise the reply has the form {"param": {...}}.
     */
    protected void rspParamWeb(Map<String, String> param) {
        if (param != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("param", new JSONObject(param));
                rspWeb(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void rspWeb(Object obj) throws JSONException {
        // Anything other than a JSONObject is ignored.
        if (obj instanceof JSONObject) {
            // Without a handler name, the reply goes to the page's "rspWeb" function, with action
            // and rspId (the stored reqId) added to the object itself.
            if (TextUtils.isEmpty(mHandleName)) {
                JSONObject jsonObject = (JSONObject) obj;
                jsonObject.put("action", action);
                jsonObject.put("rspId", reqId);
                mKhJs.rspWeb("rspWeb", jsonObject.toString(), getId());
            } else {
                // With a handler name, the reply is wrapped for the WebViewJavascriptBridge
                // message handler. responseId carries the callback id and responseData carries the
                // object, with action added when it is known.
                JSONObject callbackJson = new JSONObject();
                callbackJson.put("responseId", mCallbackId);
                callbackJson.put("handlerName", mHandleName);
                if (!TextUtils.isEmpty(action) && obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    jsonObject.put("action", action);
                }
                callbackJson.put("responseData", obj);
                if (mKhJs != null) {
                    mKhJs.rspWeb("window.WebViewJavascriptBridge._handleMessageFromObjC", callbackJson.toString(),getId());
                }
            }
        }
    }

    /**
     * Empty defaults; tasks that start activities override onActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void handleIntent(Intent data) {

    }
}
