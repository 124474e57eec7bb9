/*
 * Broadcast receiver that detects the home key through ACTION_CLOSE_SYSTEM_DIALOGS and then calls
 * the activity's onHomeAction. The action and the extra are read through the activity's helper
 * methods rather than from the intent directly.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.util.Logger;

/**
 * BaseAbsActivity 工具类，用于接收 HomeKey 压到后台的广播
 */
class HomeKeyReceiver extends BroadcastReceiver {

    final BaseAbsActivity activity;

    HomeKeyReceiver(BaseAbsActivity base) {
        activity = base;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        String action = activity.getIntentAction(intent);

        // Broadcasts that arrive while isForeground is false are dropped without being logged.
        if (activity.isForeground) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = activity.getIntentStringExtra(intent, "reason");
                Logger.d(activity.TAG, "onReceive ACTION_CLOSE_SYSTEM_DIALOGS reason " + reason);
                // Other reasons for closing system dialogs are logged but do not trigger
                // onHomeAction.
                if ("homekey".equals(reason)) {
                    activity.onHomeAction();
                }
            }
        }
    }
}
