/*
 * Listens for filter-result visibility changes and shows the target view only while results are
 * hidden, so it swaps places with the results.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.activity.adapter.QsFilterAdapter;

class SearchViewToggler implements QsFilterAdapter.FilterResultListener {

    final View targetView;
    final QsSearchActivity activity;

    SearchViewToggler(QsSearchActivity activity, View targetView) {
        this.activity = activity;
        this.targetView = targetView;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibility) {
        if (isVisibility) {
            // GONE, unlike INVISIBLE, also removes the view's layout space.
            targetView.setVisibility(View.GONE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
    }
}
