/*
 * Runnable that deletes the app's directories and then posts message what 0 to the activity's
 * mHandler, so the completion UI work runs on the handler's thread rather than here.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Message;

import com.evtanix.plat.kaihu.sdk.util.FileUtils;

class ClearCacheTask implements Runnable {

    final ClearCacheClickListener clickListener;

    ClearCacheTask(ClearCacheClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        FileUtils.clearAppDirs(clickListener.activity.getContext());
        Message msg = clickListener.activity.mHandler.obtainMessage();
        // 0 is the code PluginSettingHandler reacts to, and it is sent only after clearing
        // returns.
        msg.what = 0;
        clickListener.activity.mHandler.sendMessage(msg);
    }
}
