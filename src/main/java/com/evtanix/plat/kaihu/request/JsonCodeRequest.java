/*
 * Uses the code field as the result check. A value of "0" passes the JSON to parseData, and any
 * other value, including an absent field read as empty, reports the msg field with code -6. The
 * base class's login-expired and apply-pending handling does not run here.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;

import app.download.task.TaskManager;

import org.json.JSONObject;

abstract public class JsonCodeRequest extends BaseKaihuRequest {

    protected JsonCodeRequest(Context context, int requestId, TaskManager manager) {
        super(context, requestId, manager);
    }

    @Override
    protected boolean handleJsonResult(JSONObject json) {
        String retVal = json.optString("code");
        if ("0".equals(retVal)) {
            return parseData(json);
        }
        return reportError(-6, retVal, json.optString("msg"));
    }

}
