/*
 * Sends one client log record. RequestParams.buildCommonParams merges the caller's map into the
 * common request parameters, and the result is posted as a single-item list through syncClientLog.
 * A "0" code reaches handleData, which ignores the body and posts no message; a non-zero code goes
 * to the base failure path.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import app.http.request.HttpRequest;
import app.net.task.TaskManager;

import com.evtanix.plat.kaihu.model.RequestParams;
import com.evtanix.plat.kaihu.net.ApiRequestFactory;

public class MapSubmitTask extends CodeResponseTask {
    private Map<String, String> params;

    protected MapSubmitTask(Context context, int taskType, TaskManager mTaskManager) {
        super(context, taskType, mTaskManager);
    }

    public static MapSubmitTask create(Context context, TaskManager mTaskManager, Map<String,String> params) {
        MapSubmitTask pTask = new MapSubmitTask(context, 84, mTaskManager);
        pTask.params = params;
        return pTask;
    }

    @Override
    protected void execute() throws Exception {
        ArrayList<Map> logs = new ArrayList<Map>();
        Map logParams = RequestParams.buildCommonParams(context, params);
        logs.add(logParams);
        HttpRequest request = ApiRequestFactory.getInstance().syncClientLog(context, logs);
        handleRequest(request);
    }

    @Override
    protected boolean handleData(JSONObject json) {
        return true;
    }
}
