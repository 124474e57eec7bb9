/*
 * Runnable that hides the broker loading page of H5KaihuBrowserActi when it runs.
 */
package com.evtanix.plat.kaihu.activity;

class HideLoadingRunnable implements Runnable {

    final H5KaihuBrowserActi activity;

    HideLoadingRunnable(H5KaihuBrowserActi base) {
        activity = base;
    }

    @Override
    public void run() {
        activity.hideBrokerLoadingPager();
    }
}
