/*
 * Runnable that installs and launches the upgrade named by the activity's filePath and newVersion
 * parameters, then closes the activity's progress dialog and exits the app.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.download.PluginUpgrader;

class UpgradeInstallTask implements Runnable {

    final PluginUpgradeActi activity;

    UpgradeInstallTask(PluginUpgradeActi acti) {
        this.activity = acti;
    }

    @Override
    public void run() {
        PluginUpgrader.installAndLaunch(activity.that,
                activity.getStringParam("filePath"),
                activity.getStringParam("newVersion"),
                null);
        // progressDialog must be non-null when this runs; it is cleared after dismissal, and
        // exitApp runs last.
        activity.progressDialog.dismiss();
        activity.progressDialog = null;
        BaseAbsActivity.exitApp(activity.that);
    }
}
