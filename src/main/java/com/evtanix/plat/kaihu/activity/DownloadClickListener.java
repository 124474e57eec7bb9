/*
 * Click handler that records a download-button statistics event and then starts a
 * ProgressDownloadTask for a fixed address, using the activity's that reference as the context.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.download.ProgressDownloadTask;
import com.evtanix.plat.kaihu.stat.StatsReporter;

class DownloadClickListener implements View.OnClickListener {

    final PluginSettingActi activity;

    DownloadClickListener(PluginSettingActi acti) {
        this.activity = acti;
    }

    @Override
    public void onClick(View v) {
        StatsReporter.trackEvent(activity.getContext(), "g_click_xz_button_xz");
        
        ProgressDownloadTask.startDownload(activity.that, "http://download.example/index/download/id/245/");
    }
}
