/*
 * Hands the downloaded apk path, the owner activity's appContext, the update info's version and
 * the launch intent's extras to UpdateManager.launchUpdate. The boolean it returns is posted to
 * the UI thread in a ResultRunnable, which uses it to exit the app or schedule another check.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.manager.UpdateManager;
import com.evtanix.plat.kaihu.util.MainHandler;

class VersionCheckRunnable implements Runnable {

    final UpgradeDownloadCallback task;
    final String apkPath;

    VersionCheckRunnable(UpgradeDownloadCallback task,
            String apkPath) {
        this.task = task;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        UpgradeDownloadCallback task = this.task;
        boolean shouldExit = UpdateManager
                .launchUpdate(
                        task.owner.activity.appContext,
                        apkPath, task.info.getVersion(),
                        this.task.owner.activity.getLaunchIntent().getExtras());
        MainHandler.runOnUiThread(new ResultRunnable(this, shouldExit));
    }
}
