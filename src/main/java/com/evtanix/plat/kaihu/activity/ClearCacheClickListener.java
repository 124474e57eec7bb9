/*
 * Handles the clear-cache button on PluginSettingActi. It either shows a toast only, or shows a
 * loading message and hands a ClearCacheTask to TaskRunner; that task later signals completion
 * through the activity's handler.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.TaskRunner;

class ClearCacheClickListener implements View.OnClickListener {

    final PluginSettingActi activity;

    ClearCacheClickListener(PluginSettingActi acti) {
        this.activity = acti;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_cache_view) {
            // When activity.version is exactly "0B", only the toast appears and no task or loading
            // message starts.
            if("0B".equals(activity.version)){
                activity.toast(activity.getString(R.string.kh_clear_cache));
            }else {
                activity.showLoadingMessage(activity.getString(R.string.kh_cache_cleaning_tips));
                TaskRunner.execute(new ClearCacheTask(this));
            }
        }

        // Tracked on every click, including clicks whose view id is not clear_cache_view.
        StatsReporter.trackEvent(activity.getContext(), "g_click_zh_btn_clean");
    }
}
