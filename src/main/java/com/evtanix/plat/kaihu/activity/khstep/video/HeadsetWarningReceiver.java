/*
 * Broadcast receiver that ends the TtsRecordActi recording screen with a toast telling the user
 * not to use headphones whenever a broadcast arrives while a headset is connected.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.util.AppUtils;

class HeadsetWarningReceiver extends BroadcastReceiver {

    final TtsRecordActi activity;

    HeadsetWarningReceiver(TtsRecordActi acti) {
        this.activity = acti;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isHeadsetConnected(activity.that)) {
            activity.finishWithToast("视频录制过程请勿使用耳机，谢谢。");
        }
    }
}
