package com.evtanix.plat.kaihu.fragment;

import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

class ScrollLoadListener implements AbsListView.OnScrollListener {

    final QsListFragment fragment;

    ScrollLoadListener(QsListFragment qslistfragment) {
        fragment = qslistfragment;
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k) {
        // k is the total item count. This fires on every scroll callback while a non-empty list
        // cannot scroll further down.
        if (k > 0 && !ViewCompat.canScrollVertically(abslistview, 1)) {
            fragment.trackEvent("g_btn_kh");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i) {
    }
}
