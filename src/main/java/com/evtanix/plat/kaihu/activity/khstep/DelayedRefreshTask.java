/*
 * Runnable that UiPostTimerTask posts to the UI thread; it refreshes the network state for the
 * activity's remoteUserId.
 */
package com.evtanix.plat.kaihu.activity.khstep;

class DelayedRefreshTask implements Runnable {
    final UiPostTimerTask timerTask;

    DelayedRefreshTask(UiPostTimerTask uiPostTimerTask) {
        timerTask = uiPostTimerTask;
    }

    @Override
    public void run() {
        timerTask.activity.refreshNetworkState(timerTask.activity.remoteUserId);
    }
}
