/*
 * Back-button handler: it records a "back" action plus a timestamp in the activity's event log,
 * leaves the video room, and then finishes the activity.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final VideoActi activity;

    BackClickListener(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onClick(View v) {
        activity.eventLog.put("userAction", "back" + activity.currentTimestamp());
        activity.leaveVideoRoom();
        // 关闭Activity
        activity.finish();
    }
}
