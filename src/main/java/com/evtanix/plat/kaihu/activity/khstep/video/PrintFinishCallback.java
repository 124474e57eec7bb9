/*
 * When printing finishes, hides the activity's progress dialog, then tells the activity that
 * printing is done.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import androidx.print.PrintHelper;

class PrintFinishCallback implements PrintHelper.OnPrintFinishCallback {
    final BaseVideoRecordActi activity;

    PrintFinishCallback(BaseVideoRecordActi acti) {
        activity = acti;
    }

    @Override
    public void onFinish() {
        activity.dismissProgressDialog();
        activity.onPrintFinished();
    }
}
