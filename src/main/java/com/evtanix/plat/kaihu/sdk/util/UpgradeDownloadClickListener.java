/*
 * Handles the upgrade dialog's download button: it records a click event, then either starts a
 * background notification download or, for a forced update, shows a blocking progress dialog and
 * downloads with a DownloadProgressCallback that reports into it. That callback reads this
 * listener's fields to rebuild the upgrade dialog.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.activity.BaseActivity;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.download.NotificationDownloader;
import com.evtanix.plat.kaihu.sdk.model.AppUpgradeInfo;

class UpgradeDownloadClickListener implements View.OnClickListener {

    /**
     * Package-private so DownloadProgressCallback can reopen the upgrade dialog with the same
     * arguments.
     */
    final Context context;
    final AppUpgradeInfo updateInfo;
    final BaseActivity activity;

    UpgradeDownloadClickListener(final Context context, final AppUpgradeInfo updateInfo, final BaseActivity activity) {
        this.context = context;
        this.updateInfo = updateInfo;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventTracker.trackEventSimple(context, "g_click_btn_download");
        if (updateInfo.isForceUpdate()) {
            // Passing no cancel listener already makes the dialog non-cancelable, and the next two
            // calls restate it, so a forced download cannot be dismissed by the user.
            ProgressDialog progressDialog = DialogUtils.showProgressDialog(context, null, "下载中...", null);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            NotificationDownloader.startWithListener(context, updateInfo.getFileUrl(), new DownloadProgressCallback(this, progressDialog));
        } else {
            // Optional updates download with no progress dialog and no callback.
            NotificationDownloader.start(context, updateInfo.getFileUrl());
        }
    }
}
