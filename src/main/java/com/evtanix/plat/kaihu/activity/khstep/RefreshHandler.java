/*
 * Handler that, for any message, rebinds the video surfaces through VideoActi.bindVideoSurfaces on
 * its looper's thread, and then runs the default Handler handling.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final VideoActi activity;

    RefreshHandler(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.bindVideoSurfaces();
        super.handleMessage(msg);
    }
}
