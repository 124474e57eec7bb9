/*
 * Background task that checkUpdate starts on each live check; it asks PluginUpgrader to clean up
 * native libraries for the app context.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.kaihu.download.PluginUpgrader;

class InitDownloaderRunnable implements Runnable {
    private final UpgradeActivity owner;

    InitDownloaderRunnable(UpgradeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PluginUpgrader.cleanupNativeLibs(owner.appContext);
    }
}
