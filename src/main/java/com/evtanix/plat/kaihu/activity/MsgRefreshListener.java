package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;

/**
 * Pull down reloads the first page, pull up loads the next one.
 */
class MsgRefreshListener implements SwipeRefreshLayout.OnLoadMoreListener {
    final MsgCenterActivity activity;

    MsgRefreshListener(MsgCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(SwipeRefreshLayout layout) {
        activity.refresh();
    }

    @Override
    public void onLoadMore(SwipeRefreshLayout layout) {
        activity.loadMore();
    }
}
