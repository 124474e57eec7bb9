/*
 * Contract between SwipeRefreshLayout and its header or footer views: placement, pull and scroll
 * fractions, and animation start and finish.
 */
package com.evtanix.plat.refreshlayout;

import android.view.View;

public interface RefreshComponent {
    void attach(SwipeRefreshLayout refreshLayout);

    void detach();

    View getView();

    void onPull(float percent);

    void onScroll(float percent);

    void onFinish();

    void startAnimation2();
}
