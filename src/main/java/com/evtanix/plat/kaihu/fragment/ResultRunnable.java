/*
 * Runs on the UI thread after the update launch attempt: it dismisses the owner activity's dialog,
 * then exits the application when launchUpdate returned true, or schedules another check
 * otherwise.
 */
package com.evtanix.plat.kaihu.fragment;

class ResultRunnable implements Runnable {

    final VersionCheckRunnable checkRunnable;
    final boolean shouldExit;

    ResultRunnable(VersionCheckRunnable checkRunnable, boolean shouldExit) {
        this.checkRunnable = checkRunnable;
        this.shouldExit = shouldExit;
    }

    @Override
    public void run() {
        UpgradeDownloadCallback task = checkRunnable.task;
        task.owner.activity.dismissDialog(task.dialog);
        if (shouldExit) {
            checkRunnable.task.owner.activity.getBaseActivity().exitApplication();
        } else {
            checkRunnable.task.owner.activity.scheduleCheck();
        }
    }
}
