/*
 * Close-button handler that only calls finish; unlike the back and exit handlers, it does no room
 * or SDK cleanup of its own.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final VideoActi activity;

    CloseClickListener(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
