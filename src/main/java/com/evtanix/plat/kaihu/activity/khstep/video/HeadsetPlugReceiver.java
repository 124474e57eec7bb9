/*
 * On any received broadcast, asks AppUtils whether a headset is connected and, only if one is,
 * makes the activity show its tip dialog.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.util.AppUtils;

class HeadsetPlugReceiver extends BroadcastReceiver {
    final BaseVideoRecordActi activity;

    HeadsetPlugReceiver(BaseVideoRecordActi acti) {
        activity = acti;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isHeadsetConnected(activity.that)) {
            activity.showTipDialog(true);
        }
    }
}
