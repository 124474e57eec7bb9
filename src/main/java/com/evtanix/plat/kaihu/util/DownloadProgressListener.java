/*
 * Download callback for forced upgrades. It shows the percentage in the progress dialog and, on
 * error, cancel or success, dismisses it and reopens the upgrade dialog with the context, info and
 * activity held by the owning UpgradeDownloadClickListener.
 */
package com.evtanix.plat.kaihu.util;

import android.app.ProgressDialog;

import app.download.task.DownloadTask2;

class DownloadProgressListener implements DownloadTask2.DownloadCallback {

    final UpgradeDownloadClickListener upgradeClick;
    final ProgressDialog dialog;

    DownloadProgressListener(UpgradeDownloadClickListener parent, ProgressDialog dialog) {
        this.upgradeClick = parent;
        this.dialog = dialog;
    }

    @Override
    public void onError(int i, String s) {
        dialog.dismiss();
        DialogUtils.showUpgradeDialog(upgradeClick.context, upgradeClick.info, upgradeClick.activity);
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        DialogUtils.showUpgradeDialog(upgradeClick.context, upgradeClick.info, upgradeClick.activity);
    }

    @Override
    public void onProgress(int i) {
        // For example, a progress of 42 shows "下载中...42%".
        dialog.setMessage("下载中..." + i + "%");
    }

    @Override
    public void onSuccess(String s) {
        dialog.dismiss();
        DialogUtils.showUpgradeDialog(upgradeClick.context, upgradeClick.info, upgradeClick.activity);
    }
}
