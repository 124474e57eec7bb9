/*
 * Click handler that closes the owning VideoPlayActi screen by finishing the activity whenever the
 * bound view is tapped.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final VideoPlayActi activity;

    CloseClickListener(VideoPlayActi acti) {
        activity = acti;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
