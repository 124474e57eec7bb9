/*
 * Requests app upgrade information through the key-value request. It uses key gp_sdk_update when
 * AppContextUtil.isAvailable reports true and gp_app_update otherwise. execute sends message 26114
 * after calling handleRequest, whatever the response. A "0" code parses the whole JSON into
 * AppUpgradeInfo2 and posts it as message 26113.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;

import org.json.JSONObject;

import app.http.request.HttpRequest;
import app.net.task.TaskManager;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo2;
import com.evtanix.plat.kaihu.net.ApiRequestFactory;

public class UpdateTask extends CodeResponseTask {
    protected UpdateTask(Context context, int taskType, TaskManager mTaskManager) {
        super(context, taskType, mTaskManager);
    }

    public static UpdateTask create(Context context, TaskManager mTaskManager) {
        return new UpdateTask(context, 102, mTaskManager);
    }

    @Override
    protected boolean handleData(JSONObject json) {
        AppUpgradeInfo2 info = new AppUpgradeInfo2();
        info.parseUpgradeInfo(context, json);
        sendMessage(26113, info);
        return true;
    }

    @Override
    protected void execute() throws Exception {
        String type = "gp_app_update";
        if (AppContextUtil.isAvailable(context)) {
            type = "gp_sdk_update";
        }
        HttpRequest request = ApiRequestFactory.getInstance().getKvps(context, type);
        handleRequest(request);
        sendMessage(26114);
    }
}
