/*
 * Download-button listener of the upgrade dialog: it logs a click event, then starts
 * NotifyDownloadTask for the upgrade file URL.
 */
package com.evtanix.plat.kaihu.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.download.NotifyDownloadTask;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo;

final class UpgradeDownloadClickListener implements View.OnClickListener {

    final Context context;
    final AppUpgradeInfo info;
    final BaseActivity activity;

    UpgradeDownloadClickListener(Context context, AppUpgradeInfo info, BaseActivity activity) {
        this.context = context;
        this.info = info;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatsReporter.logEvent(context, "g_click_btn_download");

        // Forced updates show a non-cancellable progress dialog and pass a
        // DownloadProgressListener, which updates it and reopens the upgrade dialog when the
        // download ends. Optional updates start the download without progress callbacks.
        if (info.isForceUpdate()) {
            ProgressDialog progress = DialogUtils.showProgressDialog(context, null, "下载中...", null);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            NotifyDownloadTask.startDownload(context, info.getFileUrl(), true, new DownloadProgressListener(this, progress));
        } else {
            NotifyDownloadTask.startDownload(context, info.getFileUrl(), true);
        }
    }
}
