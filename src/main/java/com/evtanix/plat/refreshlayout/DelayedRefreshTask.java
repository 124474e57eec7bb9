/*
 * Runnable that puts the given SwipeRefreshLayout into the refreshing state each time it runs.
 */
package com.evtanix.plat.refreshlayout;

class DelayedRefreshTask implements Runnable{

    final SwipeRefreshLayout layout;

    DelayedRefreshTask(SwipeRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.setRefreshing(true);
    }
}
