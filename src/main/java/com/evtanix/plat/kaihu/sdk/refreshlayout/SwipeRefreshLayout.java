/*
 * Hosts one content child between a header indicator laid out above the top edge and a footer
 * indicator laid out below the content, and reveals them by scrolling the whole layout. A vertical
 * drag the content cannot absorb is claimed in onInterceptTouchEvent, where shouldHandleMove picks
 * pullState. onTouchEvent then feeds moveByDrag, which scrolls and reports pull fractions to the
 * indicator. On release, releasePull either calls setRefreshing or setLoading, which animate to
 * the trigger offset and notify the listener, or animates back to zero. computeScroll drives the
 * AutoScroller and passes settle fractions to the indicator for the current pullState.
 */
package com.evtanix.plat.kaihu.sdk.refreshlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.refreshlayout.footer.LoadingView;
import com.evtanix.plat.kaihu.sdk.refreshlayout.header.RefreshView;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.sdk.refreshlayout.util.ScrollChecker;

/**
 * 自定义刷新布局
 * 功能
 * 1.下拉刷新
 * 2.拖动
 * 3.弹性拖动
 * 4.上拉加载
 * 5.可自定义刷新UI
 */

public class SwipeRefreshLayout extends ViewGroup {

    // 拉动状态枚举类
    public enum PullState {
        // 下拉刷新
        PULL_DOWN_REFRESH,
        // 上拉加载
        PULL_UP_LOAD,
        // 下拉弹性拖动
        PULL_DOWN_OVER_SCROLL,
        // 上拉弹性拖动
        PULL_UP_OVER_SCROLL
    }

    // 触发刷新或者加载事件的监听器
    public interface RefreshListener {
        /**
         * Called from startRefresh right after the header's onLoading, that is on every
         * setRefreshing(true) that passes the refreshEnabled check.
         */
        void onRefresh(SwipeRefreshLayout refreshLayout);
    }

    // 触发加载事件的监听器
    public interface LoadMoreListener extends RefreshListener {
        /**
         * Reached only when the listener given to setRefreshListener implements this subinterface;
         * otherwise a completed up-pull shows the footer's loading state without notifying anyone.
         */
        void onLoadMore(SwipeRefreshLayout refreshLayout);
    }

    // 刷新视图，可进行修改，以达到自定义视图的目的，view设置为接口
    private RefreshIndicator headerView;
    // 加载视图，可进行修改，以达到自定义视图的目的
    private RefreshIndicator footerView;
    // 实际内容视图
    private View contentView;

    // 触发刷新或者加载事件的监听器
    private RefreshListener refreshListener;

    // 按下时的坐标点
    private float downX, downY;

    // 正在执行下拉刷新事件
    protected boolean refreshing = false;
    // 正在执行上拉加载事件
    protected boolean loading = false;

    // 是否允许下拉刷新
    protected boolean refreshEnabled = true;
    // 是否允许上拉加载
    protected boolean loadMoreEnabled = false;
    // 没有更多数据
    protected boolean noMoreData = false;

    // 刷新视图的高度
    protected int headerHeight = -1;
    // 加载视图的高度
    protected int footerHeight = -1;
    // 执行刷新事件需要达到的拉动的高度
    protected int refreshTriggerHeight = -1;
    // 执行加载事件需要达到的拉动的高度
    protected int loadTriggerHeight = -1;
    // XML 中设置的触发高度，替换视图时恢复
    private int refreshTriggerHeightAttr = -1;
    /**
     * A stored -1 makes onMeasure fall back to the measured footer height again after
     * setFooterView restores it.
     */
    private int loadTriggerHeightAttr = -1;

    // 当前拉动的状态
    private PullState pullState = PullState.PULL_DOWN_REFRESH;

    // 用于自动滚动的Scroller
    AutoScroller scroller;
    // 判定为拖动的最小移动的像素距离
    private int touchSlop;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 添加多个子视图会报错
        if (getChildCount() > 1) {
            throw new RuntimeException("Only one childView is supported. ");
        }

        // 配置属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshLayout);
        // Attributes are read by their R.styleable.SwipeRefreshLayout index names. A trigger
        // height of -1 means it is derived in onMeasure.
        refreshEnabled = a.getBoolean(R.styleable.SwipeRefreshLayout_kaihu_enable_refresh, true);
        loadMoreEnabled = a.getBoolean(R.styleable.SwipeRefreshLayout_kaihu_enable_loading, false);
        refreshTriggerHeight = a.getDimensionPixelSize(R.styleable.SwipeRefreshLayout_kaihu_refresh_threshold, -1);
        loadTriggerHeight = a.getDimensionPixelSize(R.styleable.SwipeRefreshLayout_kaihu_load_threshold, -1);
        a.recycle();
        // Copies are taken here so a later setHeaderView or setFooterView can restore the XML
        // value after onMeasure has overwritten the working trigger height.
        refreshTriggerHeightAttr = refreshTriggerHeight;
        loadTriggerHeightAttr = loadTriggerHeight;

        // 初始化参数
        scroller = new AutoScroller(getContext());
        // shouldHandleMove requires the vertical distance since ACTION_DOWN to reach this many
        // pixels before a drag is claimed.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 设置默认布局
        setHeaderView(new RefreshView(getContext()));
        // Both defaults are installed during construction, so headerView and footerView are
        // non-null wherever onMeasure, onLayout and findContentView dereference them without
        // checks.
        setFooterView(new LoadingView(getContext()));
    }

    /**
     * 页面附着
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the indicators present at attach time receive onAttach here; setHeaderView and
        // setFooterView do not call it themselves.
        headerView.onAttach(this);
        footerView.onAttach(this);
    }

    /**
     * 页面脱离
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (headerView != null) {
            headerView.onDetach();
        }
        if (footerView != null) {
            footerView.onDetach();
        }
    }

    /**
     * 手指在屏幕上滑动时达到一定距离且在合适方向（垂直方向）触发拦截，父视图执行触摸事件（滑动），不让子视图执行（五大布局参照先对父视图进行拖动
     * ，待父视图拉动，子视图满足继续滚动）
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 正在刷新或者加载时拦截所有事件
        if (refreshing || loading) {
            // While busy every event is claimed, so the content child gets no touches and
            // onTouchEvent passes them to the default handling.
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveByDrag measures from this point, so the drag distance includes the slop
                // already travelled before interception.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the rest of the gesture is delivered to onTouchEvent
                // instead of the content.
                if (shouldHandleMove(ev.getX() - downX, ev.getY() - downY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 滑动时根据滑动距离及方向判定是否满足拖动条件
     * @param dx x轴上的移动距离
     * @param dy y轴上的移动距离
     */
    private boolean shouldHandleMove(float dx, float dy) {
        // Example with touchSlop 8: dx 5, dy 20 is vertical and past the slop, so checks continue;
        // dx 30, dy 20 is mostly horizontal and is left to the content.
        if (Math.abs(dx) > Math.abs(dy) || touchSlop > Math.abs(dy)) {
            return false;
        }
        // 垂直方向向下滑动，表示下拉刷新或者下拉过度滚动
        if (dy > 0 && !ScrollChecker.canScrollUp(contentView)) {
            if (refreshEnabled) {
                pullState = PullState.PULL_DOWN_REFRESH;
            } else {
                pullState = PullState.PULL_DOWN_OVER_SCROLL;
            }
            // 禁止父视图拦截触摸事件
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // 垂直方向向上滑动，表示上拉加载或者上拉过度滚动
        if (dy < 0 && !ScrollChecker.canScrollDown(contentView)) {
            // With load more off or noMoreData set, an up-drag becomes elastic over-scroll instead
            // of a load.
            if (loadMoreEnabled && !noMoreData) {
                pullState = PullState.PULL_UP_LOAD;
            } else {
                pullState = PullState.PULL_UP_OVER_SCROLL;
            }
            // 禁止父视图拦截触摸事件
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 滑动时根据滑动距离，对页面进行拖动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 正在刷新或者加载时交由默认处理
        if (refreshing || loading) {
            return super.onTouchEvent(ev);
        }
        // Without a content child events are consumed and nothing moves.
        if (contentView == null) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A running settle animation is stopped so computeScroll does not keep overwriting
                // the finger-driven scroll position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                moveByDrag(ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL ends the pull the same way as lifting the finger, so the layout
                // still settles or triggers.
                releasePull();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * 自定义的重测子视图
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 按照父模板去测量内容视图
        if (contentView == null) {
            // The content child is looked up lazily because XML children are added after the
            // constructor has run.
            findContentView();
        }
        if (contentView == null) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The content always gets exactly the padded size of this layout, whatever its own
        // LayoutParams ask for.
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // In the layout editor only the content is measured; indicators are skipped.
        if (isInEditMode()) {
            return;
        }


        // 保持原样测量刷新视图和加载视图
        measureChild(headerView.getView(), widthMeasureSpec, heightMeasureSpec);
        // Measured heights are cached on the first pass and kept until setHeaderView or
        // setFooterView resets them to -1.
        if (headerHeight < 0) {
            headerHeight = headerView.getView().getMeasuredHeight();
        }

        measureChild(footerView.getView(), widthMeasureSpec, heightMeasureSpec);
        if (footerHeight < 0) {
            footerHeight = footerView.getView().getMeasuredHeight();
        }

        // Without an XML threshold the pull must reveal the whole indicator, e.g. a header
        // measured at 210 px gives a trigger of 210 px.
        if (loadTriggerHeight < 0) {
            loadTriggerHeight = footerHeight;
        }
        if (refreshTriggerHeight < 0) {
            refreshTriggerHeight = headerHeight;
        }
    }

    /**
     * 自定义的放置子布局
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        if (contentView == null) {
            findContentView();
        }
        if (contentView == null) {
            return;
        }
        // 放置内容视图
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childWidth = parentWidth - getPaddingLeft() - getPaddingRight();
        int childHeight = parentHeight - getPaddingTop() - getPaddingBottom();
        contentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

        if (isInEditMode()) {
            return;
        }

        // 放置刷新视图和加载视图
        childWidth = headerView.getView().getMeasuredWidth();
        // The header sits from -headerHeight to 0, hidden above the top until scrollY goes
        // negative; centring example: parentWidth 1080 and width 600 give left 240 and right 840.
        headerView.getView().layout(parentWidth / 2 - childWidth / 2, -headerHeight,
                parentWidth / 2 + childWidth / 2, 0);
        childWidth = footerView.getView().getMeasuredWidth();
        // The footer starts where the content's height ends, hidden until scrollY goes positive.
        footerView.getView().layout(parentWidth / 2 - childWidth / 2, childHeight,
                parentWidth / 2 + childWidth / 2, childHeight + footerHeight);
    }

    // 寻找child布局
    private void findContentView() {
        // The result is cached, so the first child that is neither indicator stays the content for
        // the life of the view.
        if (contentView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!child.equals(headerView.getView()) && !child.equals(footerView.getView())) {
                contentView = child;
                break;
            }
        }
    }

    /**
     * 通过拖动方式移动距离
     * @param dy 手指在y轴上的移动距离
     */
    private void moveByDrag(float dy) {
        // Damping: a 260 px finger move moves the layout 100 px; with refreshTriggerHeight 200 the
        // header then gets onPull(0.5), and fractions above 1 mean past the trigger.
        float move = dy / 2.6f;

        if (pullState == PullState.PULL_DOWN_REFRESH) {
            // Dragging back past the start point is clamped so a pull-down never reveals the
            // footer.
            if (move < 0) {
                move = 0;
            }
            pullHeader(Math.abs(move / refreshTriggerHeight));
        } else if (pullState == PullState.PULL_UP_LOAD) {
            if (move > 0) {
                move = 0;
            }
            pullFooter(Math.abs(move / loadTriggerHeight));
        } else if (pullState == PullState.PULL_DOWN_OVER_SCROLL && move < 0) {
            move = 0;
        } else if (pullState == PullState.PULL_UP_OVER_SCROLL && move > 0) {
            move = 0;
        }

        // The sign is flipped because pulling down needs a negative scrollY to bring the header's
        // negative coordinates into view.
        scrollTo(0, (int) -move);
    }

    /**
     * 释放拖动，满足条件后触发刷新或加载动作
     */
    private void releasePull() {
        // Undoes the request made in shouldHandleMove so ancestors may intercept again.
        getParent().requestDisallowInterceptTouchEvent(false);

        // Example with trigger 200: a release at scrollY -230 starts a refresh, while -150
        // animates back to 0.
        if (pullState == PullState.PULL_DOWN_REFRESH
                && Math.abs(getScrollY()) >= refreshTriggerHeight) {
            setRefreshing(true);
        } else if (pullState == PullState.PULL_UP_LOAD
                && Math.abs(getScrollY()) >= loadTriggerHeight) {
            setLoading(true);
        } else {
            scroller.animateTo(0);
        }
    }


    /**
     * 自动滚动到目标位置，根据拉动过程的需要改变RefreshIndicator的显示状态
     */
    @Override
    public void computeScroll() {
        // computeScrollOffset turns false once the animation is over, which ends this frame loop.
        if (scroller.computeScrollOffset()) {
            int curX = scroller.getCurrX();
            int curY = scroller.getCurrY();
            if (pullState == PullState.PULL_DOWN_REFRESH) {
                // While settling from -230 to -200 the header gets fractions from 1.15 down to
                // 1.0, and 0 when it has fully returned; over-scroll states report nothing.
                settleHeader(Math.abs((float) curY / refreshTriggerHeight));
            } else if (pullState == PullState.PULL_UP_LOAD) {
                settleFooter(Math.abs((float) curY / loadTriggerHeight));
            }
            scrollTo(curX, curY);
            // Invalidating schedules another draw, and so another computeScroll, until the
            // scroller finishes.
            invalidate();
        }
    }

    /**
     * 顶部归位
     * @param fraction 归位进度
     */
    public void settleHeader(float fraction) {
        headerView.onSettle(fraction);
    }

    /**
     * 底部归位
     * @param fraction 归位进度
     */
    public void settleFooter(float fraction) {
        footerView.onSettle(fraction);
    }

    /**
     * 顶部拉动
     * @param fraction 拉动进度
     */
    public void pullHeader(float fraction) {
        headerView.onPull(fraction);
    }
    /**
     * 底部拉动
     * @param fraction 拉动进度
     */
    public void pullFooter(float fraction) {
        footerView.onPull(fraction);
    }

    /**
     * 开始刷新并触发刷新监听
     */
    public void startRefresh() {
        // Calling this directly only updates the header and listener; the refreshing flag and
        // scroll position are changed by setRefreshing.
        headerView.onLoading();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * 完成刷新
     */
    public void finishRefresh() {
        // Only the indicator is updated here; scrolling back to 0 comes from setRefreshing(false).
        headerView.onFinish();
    }

    /**
     * 开始加载并触发加载监听
     */
    public void startLoadMore() {
        footerView.onLoading();

        if (refreshListener != null && refreshListener instanceof LoadMoreListener) {
            ((LoadMoreListener) refreshListener).onLoadMore(this);
        }
    }

    /**
     * 完成加载状态
     */
    public void finishLoadMore() {
        footerView.onFinish();
    }

    /**
     * 设置刷新布局
     * @param refreshView 新的刷新视图
     */
    public void setHeaderView(final RefreshIndicator refreshView) {
        // Installing the same indicator again is ignored, and the old view is removed before the
        // new one is added.
        if (refreshView == null || headerView == refreshView) {
            return;
        }
        if (headerView != null) {
            RefreshIndicator old = headerView;
            removeView(old.getView());
        }

        // A view without LayoutParams gets full width and a height of 70 dp as converted by
        // DisplayUtil.dpToPx.
        if (refreshView.getView().getLayoutParams() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(getContext(), 70));
            refreshView.getView().setLayoutParams(lp);
        }

        addView(refreshView.getView());

        // When replacing an indicator, the cached height is cleared and the trigger restored to
        // its XML value so the next onMeasure derives both from the new view.
        if (headerView != null) {
            headerHeight = -1;
            refreshTriggerHeight = refreshTriggerHeightAttr;
            invalidate();
        }

        headerView = refreshView;
        // Reapplies the current enabled flag so the new view gets the matching visibility.
        setRefreshEnabled(refreshEnabled);
    }

    /**
     * 设置加载布局
     * @param footerView 新的加载视图
     */
    public void setFooterView(final RefreshIndicator footerView) {
        if (footerView == null || this.footerView == footerView) {
            return;
        }
        if (this.footerView != null) {
            RefreshIndicator old = this.footerView;
            removeView(old.getView());
        }

        if (footerView.getView().getLayoutParams() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(getContext(), 70));
            footerView.getView().setLayoutParams(lp);
        }

        addView(footerView.getView());

        if (this.footerView != null) {
            footerHeight = -1;
            loadTriggerHeight = loadTriggerHeightAttr;
            invalidate();
        }

        this.footerView = footerView;
        setLoadMoreEnabled(loadMoreEnabled);
    }

    /**
     * 设置是否为刷新状态
     * @param refreshing 是否刷新
     */
    public void setRefreshing(boolean refreshing) {
        // While refresh is disabled, calls in either direction change nothing.
        if (!refreshEnabled) {
            return;
        }
        this.refreshing = refreshing;

        if (refreshing) {
            // pullState is forced so computeScroll reports header settle fractions, also when this
            // is called from code rather than from a drag.
            pullState = PullState.PULL_DOWN_REFRESH;
            // A negative target keeps the header revealed at exactly the trigger height while
            // refreshing.
            scroller.animateTo(-refreshTriggerHeight);
            startRefresh();
        } else {
            scroller.animateTo(0);
            finishRefresh();
        }
    }

    /**
     * 设置是否为加载状态
     * @param loading 是否加载
     */
    public void setLoading(boolean loading) {
        if (!loadMoreEnabled) {
            return;
        }
        this.loading = loading;

        if (loading) {
            pullState = PullState.PULL_UP_LOAD;
            // A positive target scrolls the content up to keep the footer revealed at the trigger
            // height.
            scroller.animateTo(loadTriggerHeight);
            startLoadMore();
        } else {
            scroller.animateTo(0);
            finishLoadMore();
        }
    }


    /**
     * 设置刷新监听
     * @param listener 刷新监听，为null时忽略
     */
    public void setRefreshListener(RefreshListener listener) {
        // A null argument is ignored, so once set the listener can be replaced but not cleared.
        if (listener != null) {
            this.refreshListener = listener;
        }
    }

    /**
     * 设置是否使能刷新
     * @param enable 是否使能
     */
    public void setRefreshEnabled(boolean enable) {
        // Besides hiding the header, this flag decides in shouldHandleMove whether a downward drag
        // refreshes or only over-scrolls.
        this.refreshEnabled = enable;

        if (headerView != null) {
            if (enable) {
                headerView.getView().setVisibility(VISIBLE);
            } else {
                headerView.getView().setVisibility(GONE);
            }
        }
    }

    /**
     * 设置是否使能加载
     * @param enable 是否使能
     */
    public void setLoadMoreEnabled(boolean enable) {
        // Besides hiding the footer, this flag decides in shouldHandleMove whether an upward drag
        // loads or only over-scrolls.
        this.loadMoreEnabled = enable;

        if (footerView != null) {
            if (enable) {
                footerView.getView().setVisibility(VISIBLE);
            } else {
                footerView.getView().setVisibility(GONE);
            }
        }
    }

    /**
     * 自定义的自动滚动类，实现目标位置的自动滚动
     */
    class AutoScroller extends Scroller {

        AutoScroller(Context context) {
            // A DecelerateInterpolator factor of 2 makes each settle animation start fast and slow
            // down towards its end.
            super(context, new DecelerateInterpolator(2));
        }

        void animateTo(int endY) {

            // Starts from the current scroll position with the distance left to endY over 500 ms;
            // e.g. scrollY -230 and endY -200 give a dy of 30.
            SwipeRefreshLayout.this.scroller.startScroll(SwipeRefreshLayout.this.getScrollX(),
                    SwipeRefreshLayout.this.getScrollY(),
                    0,
                    endY - SwipeRefreshLayout.this.getScrollY(),
                    500);

            // Requests a redraw on the next animation frame so computeScroll begins stepping the
            // scroller.
            ViewCompat.postInvalidateOnAnimation(SwipeRefreshLayout.this);
        }
    }

}
