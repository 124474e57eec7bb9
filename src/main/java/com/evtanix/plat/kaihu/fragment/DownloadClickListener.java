/*
 * Download button of the optional-update dialog. It logs the download click event, shows the
 * progress dialog and runs the plugin downloader in the background. The download's progress and
 * outcome then arrive through the UpgradeDownloadCallback that was built into the downloader.
 */
package com.evtanix.plat.kaihu.fragment;

import android.app.ProgressDialog;
import android.view.View;

import com.evtanix.plat.kaihu.download.PluginUpgrader;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.TaskRunner;

class DownloadClickListener implements View.OnClickListener {
    private final UpgradeCheckHandler owner;
    private final ProgressDialog dialog;
    private final PluginUpgrader downloader;

    DownloadClickListener(UpgradeCheckHandler owner, ProgressDialog dialog, PluginUpgrader downloader) {
        this.owner = owner;
        this.dialog = dialog;
        this.downloader = downloader;
    }

    @Override
    public void onClick(View view) {
        StatsReporter.logEvent(owner.activity.appContext, "g_click_btn_download");
        // The progress dialog is shown before the task starts, so it is on screen when onProgress
        // begins rewriting its message.
        dialog.show();
        TaskRunner.execute(downloader);
    }
}
