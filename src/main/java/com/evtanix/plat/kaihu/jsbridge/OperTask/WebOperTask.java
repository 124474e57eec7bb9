/*
 * Base class for all bridge tasks. createOperTask parses the page's request JSON, picks a subclass
 * by handlerName, and fills in action, callback id, handler name, activity, JS interface and data.
 * Subclasses implement reqApp and reply through rspWeb. rspWeb wraps the reply in an envelope and
 * passes it to the JsInterface for delivery to the page's bridge script.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.api.KaiHuOpenApiManager;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.jsbridge.BaseWebTask;
import com.evtanix.plat.kaihu.jsbridge.JsInterface;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebOperTask extends BaseWebTask {
    /**
     * Static and reassigned by every constructor, so it holds the simple name of the most recently
     * created task. The log in createOperTask therefore shows the new task's class.
     */
    protected static String TAG = "";
    protected Activity mActi;
    protected JsInterface mOperJs;
    private boolean isDestroyed;

    protected WebOperTask() {
        TAG = this.getClass().getSimpleName();
    }

    public static WebOperTask createOperTask(String jsonReq, Activity acti,
                                             JsInterface operJs) {
        // This flag is reset on every bridge request, before parsing.
        KaiHuOpenApiManager.getInstance().setNotInKaiHu(false);
        WebOperTask operTask = null;

        try {
            // If the string is not valid JSON, the exception is printed and the method returns
            // null.
            JSONObject reqJson = new JSONObject(jsonReq);
            String handlerName = reqJson.optString("handlerName");
            String callbackId = reqJson.optString("callbackId");
            String action="";
            // Without a "data" object, action stays "" and the task's jsonObj is null.
            JSONObject data = reqJson.optJSONObject("data");
            if (data != null) {
                action = data.optString("action");
            }

            StatUtil.recordProtocolAction(acti, handlerName);
            if ("jumpPage".equals(handlerName)) {
                // The eight share actions listed go to ShareTask and are also recorded as a
                // protocol action of their own. Any other action, including "", goes to
                // PageJumpTask.
                if (!"SinaShare".equals(action) && !"WxPyShare".equals(action) && !"WxPyqShare".equals(action) && !"QQshare".equals(action) && !"QZoneShare".equals(action) && !"QRCodeShare".equals(action) && !"SMSshare".equals(action) && !"share".equals(action)) {
                    operTask = new PageJumpTask();
                } else {
                    StatUtil.recordProtocolAction(acti, action);
                    operTask = new ShareTask();
                }
            } else if ("startApplication".equals(handlerName)) {
                operTask = new StartAppTask();
            } else if ("httpRequest".equals(handlerName)) {
                operTask = new ForwardReqTask();
            } else if ("razorStatis".equals(handlerName)) {
                operTask = new RazorStatisTask();
            } else {
                operTask = new ThsOperTask();
            }

            if (operTask != null) {
                // These fields are set after construction, so subclass constructors cannot use
                // them. They must be in place before reqApp runs.
                operTask.action = action;
                operTask.mCallbackId = callbackId;
                operTask.mHandleName = handlerName;
                operTask.mActi = acti;
                operTask.mOperJs = operJs;
                operTask.jsonObj = data;

            }
            KaiHuLogger.debug(TAG, "webOperTask " + operTask);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return operTask;
    }

    protected String getString(int strId) {
        return this.mActi != null ? this.mActi.getString(strId) : "";
    }

    protected boolean isDestroyed() {
        return this.isDestroyed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestory() {
        // Subclasses that override this call super first, so the flag is set before their own
        // cleanup.
        this.isDestroyed = true;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public abstract void reqApp() throws JSONException;

    @Override
    public void rspWeb(Object param) throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("responseId", this.mCallbackId);
        jObj.put("handlerName", this.mHandleName);
        if (!TextUtils.isEmpty(action) && param instanceof JSONObject) {
            ((JSONObject) param).put("action", this.action);
        }

        jObj.put("responseData", param);
        if (this.mOperJs != null) {
            this.mOperJs.rspWeb(
                    "window.WebViewJavascriptBridge._handleMessageFromObjC",
                    jObj.toString(), this.getId());
        }

    }

    /**
     * Both toast methods do nothing when no activity is attached.
     */
    protected void toast(String msg) {
        if (this.mActi != null) {
            ToastUtil.showText(this.mActi, msg);
        }

    }

    protected void toast(int msgId) {
        if (this.mActi != null) {
            ToastUtil.showToast(this.mActi, msgId);
        }

    }
}
