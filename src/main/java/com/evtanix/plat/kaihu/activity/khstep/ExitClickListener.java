/*
 * Exit-button handler: it reports result -1 with message "SYS:10001" to the caller before
 * releasing the chat SDK, and then finishes the activity.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final VideoActi activity;

    ExitClickListener(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onClick(View v) {
        activity.sendResultToCaller(-1, "SYS:10001");
        activity.releaseAnyChat();
        activity.finish();
    }
}
