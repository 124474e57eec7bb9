/*
 * Builds one bridge task per web request and routes the native reply back to the page.
 * createGJKhTask picks the subclass from the action name, fills in the shared fields, parses the
 * request JSON and passes it to reqApp. Subclasses extend reqApp and either leave a reply in
 * mRspJson for getRspJson or push one through rspWeb, which tags it with the request id.
 */
package com.evtanix.plat.kaihu.jsbridge.GJKhTask;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.plat.kaihu.i.Logger;
import com.evtanix.plat.kaihu.jsbridge.GJKaihuJs;
import com.evtanix.plat.kaihu.jsbridge.IWebTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GJH5Task implements IWebTask {

    private static final String TAG = GJH5Task.class.getSimpleName();

    protected String action;
    protected String reqId;
    protected Activity mActi;
    protected GJKaihuJs mGJKhJs;
    /**
     * Reply text for callers that read it through getRspJson; OtherTask fills it, and the base
     * class never does.
     */
    String mRspJson;

    /**
     * The fields are set before reqApp runs because subclass reqApp code reads action and mActi.
     * Malformed reqJson is only logged, so reqApp then gets null and reqId stays null.
     */
    public static GJH5Task createGJKhTask(String action, String reqJson,
                                          Activity a, GJKaihuJs gk) {
        GJH5Task task = null;
        if ("chooseImg".equals(action)) {
            task = new PhotoTask();
        } else {
            task = new OtherTask();
        }

        if (task != null) {
            task.action = action;
            task.mActi = a;
            task.mGJKhJs = gk;
            JSONObject reqObj = null;
            try {
                reqObj = new JSONObject(reqJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                task.reqApp(reqObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.log(TAG, "GJH5Task "+task);
        return task;
    }

    @Override
    public void handleIntent(Intent data) {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void reqApp(JSONObject req) throws JSONException {
        if (req != null) {
            reqId = req.optString("reqId");
        }
    }

    @Override
    public void rspWeb(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            JSONObject rsp = (JSONObject) obj;
            rsp.put("rspId", reqId);
            mGJKhJs.rspWeb(this.action, obj.toString(), getId());
        }
    }

    public String getRspJson() {
        return mRspJson;
    }
}
