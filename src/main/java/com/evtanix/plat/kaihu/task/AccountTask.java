package com.evtanix.plat.kaihu.task;

import android.content.Context;

import com.evtanix.plat.kaihu.net.ApiRequestFactory;

import org.json.JSONObject;

import java.util.Map;

import app.net.task.TaskManager;

/**
 * One account-opening action: posts the parameters to khapi (or qsapi) and sends the answer's
 * JSON as message taskType to the watcher.
 */
public class AccountTask extends BaseResponseTask {
    private final String urlTail;
    private final String action;
    private final Map<String, String> params;

    public AccountTask(Context context, TaskManager engine, int taskType, String urlTail, String action,
                       Map<String, String> params) {
        super(context, taskType, engine);
        this.urlTail = urlTail;
        this.action = action;
        this.params = params;
    }

    @Override
    protected void execute() throws Exception {
        handleRequest(ApiRequestFactory.getInstance().create(context, urlTail, action, params));
    }

    @Override
    protected boolean handleData(JSONObject json) {
        sendMessage(getTaskType(), json);
        return true;
    }
}
