/*
 * Shows or hides the scroll tip in the checker's dialog on each scroll callback, hiding it while
 * the last row is visible.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;
import android.widget.AbsListView;

import com.evtanix.plat.kaihu.R;

/**
 * The "scroll for more" tip of ListPickerDialog stays shown until the list reaches its last row.
 */
class ScrollTipListener implements AbsListView.OnScrollListener {
    final ListHeightChecker checker;

    ScrollTipListener(ListHeightChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // First 5 plus visible 5 reaches total 10, so the tip hides; with no rows the tip stays
        // shown.
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        View tip = checker.dialog.findViewById(R.id.scroll_tip);
        if (tip != null) {
            tip.setVisibility(atEnd ? View.GONE : View.VISIBLE);
        }
    }
}
