/*
 * Replaces the base result check with one on the code field. "0" passes the whole JSON to
 * handleData; any other value, including a missing one, fails with type -6 and the msg text.
 * Subclasses on this path skip the base login-expiry and in-progress handling.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;

import org.json.JSONObject;

import app.net.task.TaskManager;

public abstract class CodeResponseTask extends BaseResponseTask {

    protected CodeResponseTask(Context context, int taskType, TaskManager mTaskManager) {
        super(context, taskType, mTaskManager);
    }

    @Override
    protected boolean onJsonResult(JSONObject json) {
        String code = json.optString("code");
        if ("0".equals(code)) {
            return handleData(json);
        } else {
            String desc = json.optString("msg");
            return fail(-6, code, desc);
        }
    }
}
