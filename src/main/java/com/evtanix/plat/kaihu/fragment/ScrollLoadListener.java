/*
 * Tracks "g_btn_kh" from onScroll whenever the Qs list has items and cannot scroll further down; a
 * list too short to scroll counts as at the bottom. Scroll-state changes are ignored.
 */
package com.evtanix.plat.kaihu.fragment;

import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

class ScrollLoadListener implements AbsListView.OnScrollListener {

    final QsListFragment fragment;

    ScrollLoadListener(QsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fires on every scroll callback while a non-empty list
        // cannot scroll further down.
        if (totalItemCount > 0 && !ViewCompat.canScrollVertically(view, 1)) {
            fragment.trackEvent("g_btn_kh");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
