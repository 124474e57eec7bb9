/*
 * Pull-to-refresh listener that makes WellChosenFragment fetch its component list again;
 * ComponentHandler clears the indicator later on message 11 or an error.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;

class WellChosenRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final WellChosenFragment fragment;

    WellChosenRefreshListener(WellChosenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(SwipeRefreshLayout view) {
        fragment.refresh();
    }
}
