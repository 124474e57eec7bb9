/*
 * Handles a retry click by resetting the activity's record state to 0, without dismissing a dialog
 * or logging an event.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final BaseVideoRecordActi activity;

    RetryClickListener(BaseVideoRecordActi acti) {
        activity = acti;
    }

    @Override
    public void onClick(View v) {
        activity.updateRecordState(0);
    }
}
