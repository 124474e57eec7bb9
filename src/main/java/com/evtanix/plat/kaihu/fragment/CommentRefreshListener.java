/*
 * Forwards the swipe layout's gestures to the comment fragment: a pull-to-refresh reloads the
 * first page, and a load-more fetches the next page.
 */
package com.evtanix.plat.kaihu.fragment;

import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;

class CommentRefreshListener implements SwipeRefreshLayout.OnLoadMoreListener {
    private final QsCommentFragment controller;

    CommentRefreshListener(QsCommentFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onRefresh(SwipeRefreshLayout view) {
        controller.reloadFirstPage();
    }

    @Override
    public void onLoadMore(SwipeRefreshLayout view) {
        controller.loadNextPage();
    }
}
