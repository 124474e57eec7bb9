package com.evtanix.plat.kaihu.push;

import android.app.Activity;
import android.content.Context;

import com.evtanix.plat.kaihu.model.AppUpgradeInfo;

import app.download.task.MessageHandler;

/**
 * Answer of the upgrade check a push (action "4") asks for: when a newer version is out, the
 * upgrade dialog is shown over the top activity.
 */
class UpgradeCheckCallback extends MessageHandler {
    private final Activity activity;
    private final Context context;

    UpgradeCheckCallback(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
        if (what == 26113 && obj instanceof AppUpgradeInfo && !activity.isFinishing()
                && ((AppUpgradeInfo) obj).hasNewVersion()) {
            NotificationReceiver.showUpgradeDialog(context, (AppUpgradeInfo) obj);
        }
    }
}
