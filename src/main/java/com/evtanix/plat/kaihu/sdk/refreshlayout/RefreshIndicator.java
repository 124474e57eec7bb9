package com.evtanix.plat.kaihu.sdk.refreshlayout;

import android.view.View;

/**
 * 刷新接口，包括对内部视图的调用方法，为了实现自定义刷新视图，设置为接口，参照RefreshView和LoadingView
 * 自定义刷新视图，并在实例化SwipeRefreshLayout后进行设置，很容易可以实现自定义刷新视图
 */

public interface RefreshIndicator {
    /**
     * 视图附着到SwipeRefreshLayout
     * @param layout 所属的刷新布局
     */
    void onAttach(SwipeRefreshLayout layout);

    /**
     * 页面脱离
     */
    void onDetach();

    /**
     * 取得视图
     */
    View getView();

    /**
     * 拖动时视图的显示状态
     * @param percent 拖动进度
     */
    void onPull(float percent);

    /**
     * 处于加载或者刷新时视图的显示状态
     */
    void onLoading();

    /**
     * 完成刷新或加载时视图的显示状态
     */
    void onFinish();

    /**
     * 视图归位时的显示状态
     * @param percent 归位进度
     */
    void onSettle(float percent);
}
