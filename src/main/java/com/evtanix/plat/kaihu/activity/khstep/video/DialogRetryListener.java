/*
 * Handles a retry click in the tip dialog by closing the dialog, then resetting the activity's
 * record state to 0.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.view.View;

class DialogRetryListener implements View.OnClickListener {
    final BaseVideoRecordActi activity;

    DialogRetryListener(BaseVideoRecordActi acti) {
        activity = acti;
    }

    @Override
    public void onClick(View v) {
        activity.tipDialog.dismiss();
        activity.updateRecordState(0);
    }
}
