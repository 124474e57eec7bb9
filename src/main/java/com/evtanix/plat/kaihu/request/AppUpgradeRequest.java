/*
 * Fetches upgrade configuration through a key-value lookup and hands it to the task's listener.
 * execute picks the key, sends the request and then posts 26114. When the response's code field is
 * "0", the inherited JSON handling calls parseData, which builds an AppUpgradeInfo from the whole
 * JSON and posts it as 26113.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;

import app.download.task.TaskManager;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.stat.ApiClient;

import org.json.JSONObject;

public class AppUpgradeRequest extends JsonCodeRequest {

    protected AppUpgradeRequest(Context context, int requestId, TaskManager manager) {
        super(context, requestId, manager);
    }

    public static AppUpgradeRequest create(Context context, TaskManager manager) {
        return new AppUpgradeRequest(context, 102, manager);
    }

    @Override
    protected boolean parseData(JSONObject json) {
        AppUpgradeInfo ui = new AppUpgradeInfo();
        ui.initizlize(context, json);
        sendMessage(26113, ui);
        return true;
    }

    @Override
    protected void execute() throws Exception {
        // The lookup key depends only on whether plugin mode is enabled for this context.
        final String key = PluginUtils.isPluginEnabled(context)
                ? "gp_sdk_update"
                : "gp_app_update";
        sendRequest(ApiClient.getInstance().getKvps(context, key));
        // Posted right after sendRequest returns, whatever the response turns out to be.
        sendEmptyMessage(26114);
    }

}
