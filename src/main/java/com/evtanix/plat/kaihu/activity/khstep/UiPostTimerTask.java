/*
 * Timer task that moves work off the timer thread by posting a new DelayedRefreshTask to the
 * activity's UI thread on every run.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import java.util.TimerTask;

class UiPostTimerTask extends TimerTask {
    final VideoActi activity;

    UiPostTimerTask(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new DelayedRefreshTask(UiPostTimerTask.this));
    }
}
