/*
 * Click handler on the plugin settings screen that opens the activity's update dialog and then
 * records a statistics event.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.stat.StatsReporter;

class PluginSettingClickListener implements View.OnClickListener {

    final PluginSettingActi activity;

    PluginSettingClickListener(PluginSettingActi acti) {
        activity = acti;
    }


    @Override
    public void onClick(View v) {
        activity.showUpdateDialog();
        StatsReporter.trackEvent(activity.getContext(), "g_click_sz_xz");

    }
}
