/*
 * Download button of the forced, non-quiet update dialog. It logs the same event as
 * DownloadClickListener, shows the progress dialog and runs the downloader. On error or cancel,
 * UpgradeDownloadCallback shows the update dialog again instead of going on with the launch.
 */
package com.evtanix.plat.kaihu.fragment;

import android.app.ProgressDialog;
import android.view.View;

import com.evtanix.plat.kaihu.download.PluginUpgrader;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.TaskRunner;

class ForceDownloadClickListener implements View.OnClickListener {
    private final UpgradeCheckHandler owner;
    private final ProgressDialog dialog;
    private final PluginUpgrader downloader;

    ForceDownloadClickListener(UpgradeCheckHandler owner, ProgressDialog dialog, PluginUpgrader downloader) {
        this.owner = owner;
        this.dialog = dialog;
        this.downloader = downloader;
    }

    @Override
    public void onClick(View view) {
        StatsReporter.logEvent(owner.activity.appContext, "g_click_btn_download");
        dialog.show();
        TaskRunner.execute(downloader);
    }
}
