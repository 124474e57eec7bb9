/*
 * Handles the update button of the upgrade dialog. Each click records a download-click event. A
 * forced update shows a non-cancellable progress dialog and starts AppUpgradeDownloader with a
 * DownloadCallback, while an optional update starts the download without a callback. The callback
 * writes the percentage into the progress dialog. On success, cancel or failure alike, it
 * dismisses the progress dialog and shows the update dialog again with the same info and activity.
 */
package com.evtanix.plat.kaihu.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import app.net.task.FileDownloader;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.upgrade.AppUpgradeDownloader;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo2;

final class UpdateButtonListener implements View.OnClickListener {

    final Context context;
    final AppUpgradeInfo2 updateInfo;
    final BaseActivity activity;

    UpdateButtonListener(Context context, AppUpgradeInfo2 updateInfo, BaseActivity activity) {
        this.context = context;
        this.updateInfo = updateInfo;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatUtil.recordEvent(context, "g_click_btn_download", "0");
        if (updateInfo.isForceUpdate()) {
            final ProgressDialog pd = DialogUtil.showProgressDialog(context, null, "下载中...", null);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);

            AppUpgradeDownloader.startWithListener(context, updateInfo.getDownloadUrl(),
                    true, new DownloadCallback(pd));
        } else {
            AppUpgradeDownloader.startWithChannel(context, updateInfo.getDownloadUrl(), true);
        }
    }


    class DownloadCallback implements FileDownloader.DownloadListener {

        final ProgressDialog progressDialog;

        DownloadCallback(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void onProgress(int progress) {
            // The progress value is appended as given, e.g. 42 shows "下载中...42%".
            progressDialog.setMessage("下载中..." + progress + "%");
        }

        @Override
        public void onSuccess(String apkFilePath) {
            // All three outcomes end the same way, so a forced update returns to the update dialog
            // even after a successful download.
            progressDialog.dismiss();
            DialogUtil.showUpdateDialog(context, updateInfo, activity);
        }

        @Override
        public void onCancelled() {
            progressDialog.dismiss();
            DialogUtil.showUpdateDialog(context, updateInfo, activity);
        }

        @Override
        public void onFailure(int errorCode, String errorInfo) {
            progressDialog.dismiss();
            DialogUtil.showUpdateDialog(context, updateInfo, activity);
        }
    }

}
