/*
 * Handler for PluginSettingActi that finishes the cache-clear flow when ClearCacheTask posts
 * message what 0; any other code is ignored.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Handler;
import android.os.Message;

import com.evtanix.plat.kaihu.R;

class PluginSettingHandler extends Handler {

    final PluginSettingActi activity;

    PluginSettingHandler(PluginSettingActi acti) {
        this.activity = acti;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 0) {
            // The version is refreshed before the dialog closes and the finish toast appears, so
            // the screen already shows the new value.
            activity.refreshVersion();

            activity.dismissProgressDialog();
            activity.toast(activity.getString(R.string.kh_cache_clean_finish_tips));
        }
    }
}
