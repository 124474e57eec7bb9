/*
 * Closes the confirm dialog passed in at construction, then finishes the owning activity, so one
 * click both removes the dialog and leaves the screen.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.view.View;

import com.evtanix.plat.kaihu.view.ConfirmDialog;

class DismissFinishListener implements View.OnClickListener {
    final BaseVideoRecordActi activity;
    final ConfirmDialog dialog;

    DismissFinishListener(BaseVideoRecordActi acti, ConfirmDialog dialog) {
        activity = acti;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
