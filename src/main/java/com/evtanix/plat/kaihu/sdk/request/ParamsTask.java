/*
 * Sends one map of parameters as a client log entry through syncClientLog and treats any
 * successful reply as done. create always uses task type 84.
 */
package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.api.RequestFactory;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ParamsTask extends CodeResponseTask {

    private Map<String, String> params;

    protected ParamsTask(Context con, int taskType, TaskExecutor engine) {
        super(con, taskType, engine);
    }

    public static ParamsTask create(Context con, TaskExecutor engine, Map<String, String> map) {
        ParamsTask task = new ParamsTask(con, 84, engine);
        task.params = map;
        return task;
    }

    @Override
    protected void execute() throws Exception {
        ArrayList<Map> list = new ArrayList<>();
        // The log list carries the one entry given by params.
        list.add(params);
        execute(RequestFactory.getInstance().syncClientLog(context, list));
    }

    @Override
    protected boolean onSuccess(JSONObject jsonObj) {
        // The reply body is not read; reaching here only means the "code" check passed.
        return true;
    }
}
