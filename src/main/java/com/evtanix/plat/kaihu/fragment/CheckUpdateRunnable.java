/*
 * Posted with a delay by scheduleCheck so that checkUpdate runs later on the main handler.
 */
package com.evtanix.plat.kaihu.fragment;

class CheckUpdateRunnable implements Runnable {
    private final UpgradeActivity owner;

    CheckUpdateRunnable(UpgradeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.checkUpdate();
    }
}
