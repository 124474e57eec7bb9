/*
 * Posts-ready task that moves StartActivity on to its main screen when run.
 */
package com.evtanix.plat.kaihu.activity;

class StartRunnable implements Runnable {
    final StartActivity activity;

    StartRunnable(StartActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.goMainActivity();
    }
}
