/*
 * Shows download progress for a forced update in the progress dialog, and when the download
 * completes, is cancelled or fails, dismisses the dialog and shows the upgrade prompt again. The
 * context, info and activity for that prompt come from the UpgradeDownloadClickListener that
 * created this callback.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.app.ProgressDialog;

import com.evtanix.plat.kaihu.sdk.http.task.DownloadTask.DownloadListener;

class DownloadProgressCallback implements DownloadListener {

    final UpgradeDownloadClickListener clickListener;
    final ProgressDialog dialog;

    DownloadProgressCallback(final UpgradeDownloadClickListener clickListener, final ProgressDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onProgress(int progress) {
        // The progress value is shown as a percentage, so 42 gives 下载中...42%.
        dialog.setMessage("下载中..." + progress + "%");
    }

    @Override
    public void onComplete(String filePath) {
        // Each of the three end events reopens the upgrade prompt, so a forced update returns the
        // user to that dialog whatever the outcome.
        dialog.dismiss();
        DialogUtils.showUpgradeDialog(clickListener.context, clickListener.updateInfo, clickListener.activity);
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        DialogUtils.showUpgradeDialog(clickListener.context, clickListener.updateInfo, clickListener.activity);
    }

    @Override
    public void onError(int statusCode, String error) {
        dialog.dismiss();
        DialogUtils.showUpgradeDialog(clickListener.context, clickListener.updateInfo, clickListener.activity);
    }
}
