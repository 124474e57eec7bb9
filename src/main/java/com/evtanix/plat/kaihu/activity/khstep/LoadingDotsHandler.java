/*
 * Animates a loading label: each message adds one dot until there are three and then clears them,
 * so the text cycles through 1, 2, 3 and 0 dots. After each step it sends message 0 to mHandler
 * after 500 ms to queue the next step.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Handler;
import android.os.Message;

class LoadingDotsHandler extends Handler {
    final BaseVideoActivity activity;

    LoadingDotsHandler(BaseVideoActivity baseVideoActivity) {
        activity = baseVideoActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.dotsBuilder.length() == 3) {
            activity.dotsBuilder.setLength(0);
        } else {
            activity.dotsBuilder.append(".");
        }
        String newLoading = activity.getString(2131493730, activity.dotsBuilder.toString());
        activity.loadingText.setText(newLoading);
        activity.mHandler.sendEmptyMessageDelayed(0, 500);
    }
}
