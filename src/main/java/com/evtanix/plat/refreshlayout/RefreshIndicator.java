package com.evtanix.plat.refreshlayout;

import android.view.View;

/**
 * 下拉刷新控件接口
 *
 */
public interface RefreshIndicator {
    /**
     * 返回真正的View
     */
    View getView();

    /**
     * 关联到SwipeRefreshLayout，此方法由SwipeRefreshLayout在attach到窗口时调用
     * @param root
     */
    void attachTo(SwipeRefreshLayout root);

    /**
     * 自动滚动（回弹、开始刷新或加载）过程中，SwipeRefreshLayout会调用此方法
     * @param fraction 当前滚动距离占阈值的比例
     */
    void onScroll(float fraction);

    /**
     * 手指拖动过程中，SwipeRefreshLayout会调用此方法
     * @param fraction 当前拖动距离占阈值的比例
     */
    void onPull(float fraction);

    /**
     * 刚刚进入刷新或者加载状态的时候，SwipeRefreshLayout会调用此方法
     */
    void onStart();

    /**
     * 刷新或者加载结束后，SwipeRefreshLayout会调用此方法
     */
    void onFinish();

    /**
     * 视图销毁的时候，SwipeRefreshLayout会调用此方法，可以做一些资源释放
     */
    void onDestroy();
}
