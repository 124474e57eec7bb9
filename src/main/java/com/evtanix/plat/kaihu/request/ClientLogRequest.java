/*
 * Uploads one client log entry. create stores the parameter map, and execute wraps it in a
 * single-element list built by Step.createClientLogStep before sending it through syncClientLog.
 * parseData accepts any response whose code is "0" and posts no message.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;

import app.download.task.TaskManager;
import com.evtanix.plat.kaihu.model.Step;
import com.evtanix.plat.kaihu.stat.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传日志请求
 */
public class ClientLogRequest extends JsonCodeRequest {

    /**
     * Set only by create. An instance built through the constructor alone hands null to the step
     * builder.
     */
    private Map<String, String> params;

    protected ClientLogRequest(Context context, int requestId,
                               TaskManager manager) {
        super(context, requestId, manager);
    }

    public static ClientLogRequest create(Context context, TaskManager manager, Map<String, String> params) {
        ClientLogRequest request = new ClientLogRequest(context, 84, manager);
        request.params = params;
        return request;
    }

    @Override
    protected void execute() throws Exception {
        // The upload API takes a list, so even a single entry is wrapped in one.
        List<Map> content = new ArrayList<>();
        content.add(Step.createClientLogStep(context, params));
        sendRequest(ApiClient.getInstance()
                .syncClientLog(context, content));
    }

    @Override
    protected boolean parseData(JSONObject json) {
        // The response carries nothing the caller needs; success alone ends the task.
        return true;
    }

}
