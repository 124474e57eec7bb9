/*
 * Reports the upgrade download's progress and outcome. Each progress value rewrites the progress
 * dialog message; for example, 42 shows the loading text followed by 42%. Error and cancel close
 * the progress dialog. Then, for a forced non-quiet update, they show the update dialog again so
 * the user must download or exit; in every other case the launch goes on through scheduleCheck.
 */
package com.evtanix.plat.kaihu.fragment;

import android.app.ProgressDialog;

import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.util.TaskRunner;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import app.download.task.DownloadTask2;

// Download callback for the upgrade package.
class UpgradeDownloadCallback extends DownloadTask2.EmptyCallback {
    final UpgradeCheckHandler owner;
    final AppUpgradeInfo info;
    final ProgressDialog dialog;
    private final ConfirmDialog updateDialog;

    UpgradeDownloadCallback(UpgradeCheckHandler owner, AppUpgradeInfo info,
            ProgressDialog dialog, ConfirmDialog updateDialog) {
        this.owner = owner;
        this.info = info;
        this.dialog = dialog;
        this.updateDialog = updateDialog;
    }

    @Override
    public void onError(int error, String msg) {
        owner.activity.dismissDialog(dialog);
        if (info.isForceUpdate() && !info.isQuiteUpdate()) {
            updateDialog.show();
        } else {
            owner.activity.scheduleCheck();
        }
    }

    @Override
    public void onCancel() {
        // The superclass runs first, and only after it are the dialog and the flow handled here.
        super.onCancel();
        owner.activity.dismissDialog(dialog);
        if (info.isForceUpdate() && !info.isQuiteUpdate()) {
            updateDialog.show();
        } else {
            owner.activity.scheduleCheck();
        }
    }

    @Override
    public void onProgress(int progress) {
        dialog.setMessage("加载中……" + progress + "%");
    }

    @Override
    public void onSuccess(String file) {
        super.onSuccess(file);
        // Post-download handling runs as a background task, and VersionCheckRunnable gets this
        // callback and the downloaded file's path.
        TaskRunner.execute(new VersionCheckRunnable(this, file));
    }
}
