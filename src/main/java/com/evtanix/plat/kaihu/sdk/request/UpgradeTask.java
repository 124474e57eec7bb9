/*
 * Queries app upgrade info through a key-value request and posts the parsed AppUpgradeInfo. create
 * always uses task type 102.
 */
package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.api.RequestFactory;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;

import org.json.JSONObject;

/**
 * app升级查询
 */

public class UpgradeTask extends CodeResponseTask {

    protected UpgradeTask(Context con, int taskType, TaskExecutor engine) {
        super(con, taskType, engine);
    }

    public static UpgradeTask create(Context con, TaskExecutor engine) {
        UpgradeTask task = new UpgradeTask(con, 102, engine);
        return task;
    }

    @Override
    protected boolean onSuccess(JSONObject jsonObj) {
        AppUpgradeInfo info = new AppUpgradeInfo();
        // The whole reply object, not only "data", goes to AppUpgradeInfo together with the
        // context.
        info.initizlize(context, jsonObj);
        notifyMessage(26113, info);
        return true;
    }

    @Override
    protected void execute() throws Exception {
        // The key depends on FeatureFlags, so the same task checks either the SDK update entry or
        // the app update entry.
        String key = (FeatureFlags.isEnabled() ? "gp_sdk_update" : "gp_app_update");
        execute(RequestFactory.getInstance().getKeyValues(context, key));
        // Posted without a payload once the request call returns.
        notifyMessageOnly(26114);
    }
}
