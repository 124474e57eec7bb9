/*
 * Handles the cancel button of the download progress dialog: logs a stats event, releases the
 * task, then dismisses the dialog.
 */
package com.evtanix.plat.kaihu.download;

import android.content.DialogInterface;

import com.evtanix.plat.kaihu.stat.StatsReporter;

/**
 * 点击取消按钮
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final ProgressDownloadTask task;

    CancelClickListener(ProgressDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This must run before release(), which sets task.context to null.
        StatsReporter.trackEvent(task.context, "g_click_xz_button_qx");
        task.release();
        task.progressDialog.dismiss();
    }
}
