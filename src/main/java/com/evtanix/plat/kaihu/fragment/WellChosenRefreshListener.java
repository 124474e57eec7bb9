package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;

/**
 * Pull-to-refresh on the home screen refetches the component list.
 */
class WellChosenRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final WellChosenFragment fragment;

    WellChosenRefreshListener(WellChosenFragment wellchosenfragment) {
        fragment = wellchosenfragment;
    }

    @Override
    public void onRefresh(SwipeRefreshLayout swiperefreshlayout) {
        fragment.refresh();
    }
}
