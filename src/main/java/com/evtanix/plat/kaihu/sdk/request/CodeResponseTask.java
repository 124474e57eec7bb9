/*
 * Replaces the base JSON check with the "code" field: "0" goes to onSuccess, and anything else
 * goes to fail with the "msg" text. The base class's login and pending-submission handling is
 * therefore skipped.
 */
package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;

import org.json.JSONObject;

public abstract class CodeResponseTask extends BaseTask {
    protected CodeResponseTask(Context con, int taskType, TaskExecutor engine) {
        super(con, taskType, engine);
    }

    @Override
    protected boolean handleJson(JSONObject jsonObj) {
        String code = jsonObj.optString("code");
        if ("0".equals(code)) {
            return onSuccess(jsonObj);
        }
        return fail(-6, code, jsonObj.optString("msg"));
    }
}
