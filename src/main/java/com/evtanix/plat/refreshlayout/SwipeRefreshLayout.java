/*
 * A pull-to-refresh and pull-to-load container: one content child fills the padded area, a header
 * sits just above it and a footer just below, and the view's own scrollY reveals them.
 * onInterceptTouchEvent records the down point and, through shouldStartPull, takes over vertical
 * drags at the content's edge. onTouchEvent then feeds movePull while the finger moves and
 * releasePull on release. A release past the threshold calls setRefreshing or setLoading, which
 * animate to the threshold through ScrollerAnimator and computeScroll and then notify the
 * listener. Heights and default thresholds are filled in by onMeasure, so pulls need a measured
 * layout first.
 */
package com.evtanix.plat.refreshlayout;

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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.refreshlayout.b.ViewScrollUtils;
import com.evtanix.plat.refreshlayout.footer.LoadingView;
import com.evtanix.plat.refreshlayout.header.RefreshView;

public class SwipeRefreshLayout extends ViewGroup {
    /**
     * While either flag is true, onInterceptTouchEvent takes every event and onTouchEvent hands
     * them to the superclass, so no new pull can start.
     */
    protected boolean refreshing = false;
    protected boolean loading = false;

    protected boolean refreshEnabled = true;
    protected boolean loadEnabled = false;
    protected boolean noMoreData = false;

    /**
     * -1 means not yet known. onMeasure fills each height once from the measured header or footer,
     * and replacing that component resets it to -1.
     */
    protected int headerHeight = -1;
    protected int footerHeight = -1;

    /**
     * Scroll distance in px that a pull must reach to trigger. -1, meaning no attribute was given,
     * makes onMeasure use the header or footer height.
     */
    protected int refreshThreshold = -1;
    protected int loadThreshold = -1;

    /**
     * Attribute values are kept so that a threshold can be restored when the header or footer is
     * replaced.
     */
    private int refreshThresholdAttr = -1;
    private int loadThresholdAttr = -1;

    private View contentView;

    private RefreshComponent headerView;
    private RefreshComponent footerView;
    private OnRefreshListener refreshListener;
    private int touchSlop;
    private float downX;
    private float downY;

    /**
     * Set by shouldStartPull for the current gesture. The two OVER_SCROLL states let the content
     * be dragged without triggering a refresh or load.
     */
    public enum RefreshState {
        PULL_DOWN_REFRESH,
        PULL_UP_LOAD,
        PULL_DOWN_OVER_SCROLL,
        PULL_UP_OVER_SCROLL,
    }

    private RefreshState state = RefreshState.PULL_DOWN_REFRESH;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (getChildCount() > 1) {
            throw new RuntimeException("Only one childView is supported. ");
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshLayout);
        refreshEnabled = a.getBoolean(R.styleable.SwipeRefreshLayout_kaihu_enable_refresh, true);
        loadEnabled = a.getBoolean(R.styleable.SwipeRefreshLayout_kaihu_enable_loading, false);
        refreshThreshold = a.getDimensionPixelSize(R.styleable.SwipeRefreshLayout_kaihu_refresh_threshold, -1);
        loadThreshold = a.getDimensionPixelSize(R.styleable.SwipeRefreshLayout_kaihu_load_threshold, -1);
        a.recycle();
        refreshThresholdAttr = refreshThreshold;
        loadThresholdAttr = loadThreshold;

        scroller = new ScrollerAnimator(getContext());

        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();

        // Header and footer are added here, before any child from XML, so findContentView has to
        // skip them to find the content.
        setHeaderView(new RefreshView(getContext()));
        setFooterView(new LoadingView(getContext()));
    }



    /**
     * Caches the first child that is neither the header's nor the footer's view. onMeasure and
     * onLayout call it until one is found.
     */
    private void findContentView() {
        if (contentView != null) {
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!child.equals(headerView.getView()) && !child.equals(footerView.getView())) {
                contentView = child;
                return;
            }
        }
    }

    /**
     * Decides on each ACTION_MOVE whether to take over the gesture. Example: with touchSlop 8, dx
     * 5 and dy 20 pass both checks, so a downward drag while the content cannot scroll up starts a
     * pull; dy 6 stays below the slop and returns false.
     */
    private boolean shouldStartPull(float dx, float dy) {
        // Mostly horizontal moves are left to the children.
        if (Math.abs(dx) > Math.abs(dy)) {
            return false;
        }
        if (touchSlop <= Math.abs(dy)) {
            if (dy > 0 && !ViewScrollUtils.canChildScrollUp(contentView)) {
                if (refreshEnabled) {
                    state = RefreshState.PULL_DOWN_REFRESH;
                } else {
                    state = RefreshState.PULL_DOWN_OVER_SCROLL;
                }
                // Keeps ancestors from intercepting the rest of this drag; releasePull clears the
                // request.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            } else if (dy < 0 && !ViewScrollUtils.canChildScrollDown(contentView)) {
                // With loading off or noMoreData set, the footer gesture only over-scrolls.
                if (loadEnabled && !noMoreData) {
                    state = RefreshState.PULL_UP_LOAD;
                } else {
                    state = RefreshState.PULL_UP_OVER_SCROLL;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    /**
     * distance is the total finger travel since ACTION_DOWN, so the scroll position follows the
     * finger directly rather than adding step by step.
     */
    private void movePull(float distance) {
        // Damps the drag: 260 px of travel scrolls 100 px, and with refreshThreshold 180 the
        // header receives onPull(0.56).
        distance = distance / 2.6f;

        if (state == RefreshState.PULL_DOWN_REFRESH) {
            // Dragging back above the start point pins a refresh pull at zero instead of revealing
            // the footer.
            if (distance < 0) {
                distance = 0;
            }
            pullHeader(Math.abs(distance / refreshThreshold));
        } else if (state == RefreshState.PULL_UP_LOAD) {
            // The percent is taken after clamping. The clamp keeps a load pull from revealing the
            // header.
            if (distance > 0) {
                distance = 0;
            }
            pullFooter(Math.abs(distance / loadThreshold));
        } else if (state == RefreshState.PULL_DOWN_OVER_SCROLL && distance < 0) {
            distance = 0;
        } else if (state == RefreshState.PULL_UP_OVER_SCROLL && distance > 0) {
            distance = 0;
        }
        // Negative scrollY moves the content down to show the header laid out above it; positive
        // scrollY shows the footer below it.
        scrollTo(0, (int) -distance);
    }

    /**
     * On release, a pull that scrolled at least its threshold starts a refresh or load; anything
     * shorter, and any over-scroll, animates back to 0. Example: scrollY -200 with threshold 180
     * refreshes, while -120 springs back.
     */
    private void releasePull() {
        getParent().requestDisallowInterceptTouchEvent(false);

        if (state == RefreshState.PULL_DOWN_REFRESH && Math.abs(getScrollY()) >= refreshThreshold) {
            setRefreshing(true);
        } else if (state == RefreshState.PULL_UP_LOAD && Math.abs(getScrollY()) >= loadThreshold) {
            setLoading(true);
        } else {
            scroller.animateScrollTo(0);
        }
    }

    public void onHeaderScroll(float percent) {
        headerView.onScroll(percent);
    }

    /**
     * Replaces the footer. A null or identical component is ignored, the old view is removed, and
     * a view without LayoutParams gets full width by 70 dp.
     */
    public void setFooterView(final RefreshComponent view) {
        if (view == null) {
            return;
        }
        if (footerView == view) {
            return;
        }
        if (footerView != null) {
            removeView(footerView.getView());
        }

        if (view.getView().getLayoutParams() == null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(getContext(), 70.0F));
            view.getView().setLayoutParams(lp);
        }
        addView(view.getView());
        // The measured height and threshold are reset only when an existing footer is replaced, so
        // the next onMeasure takes them from the new view.
        if (footerView != null) {
            footerHeight = -1;
            loadThreshold = loadThresholdAttr;
            invalidate();
        }
        footerView = view;

        // Applies the current enabled state as visibility on the new view.
        setLoadEnabled(loadEnabled);
    }

    /**
     * Drives the settle animation of the header and footer; computeScroll reads its position on
     * each frame.
     */
    class ScrollerAnimator extends Scroller {
        ScrollerAnimator(Context category) {
            // 设置动画曲线，开始的时候比较快，之后减速
            super(category, new DecelerateInterpolator(2));
        }

        /**
         * Starts a 500 ms scroll from the current scrollY to destY, for example from -200 to -180
         * when a refresh begins, then posts a frame so that computeScroll runs. It calls the outer
         * scroller field, which holds this instance once the constructor has run.
         */
        void animateScrollTo(int destY) {
            // 配置动画的移动目标、轨迹
            scroller.startScroll(getScrollX(), getScrollY(), 0, destY - getScrollY(), 500);

            ViewCompat.postInvalidateOnAnimation(SwipeRefreshLayout.this);
        }
    }

    /**
     * Runs while drawing. Each step reports the scroll fraction to the header or footer, applies
     * it with scrollTo and invalidates again so the next frame continues, until
     * computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        // y and the thresholds are ints, so y is cast to float before dividing: y
        // = -90 with a threshold of 180 gives 0.5.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (state == RefreshState.PULL_DOWN_REFRESH) {
                onHeaderScroll(Math.abs((float) y / refreshThreshold));
            } else if (state == RefreshState.PULL_UP_LOAD) {
                onFooterScroll(Math.abs((float) y / loadThreshold));
            }

            scrollTo(x, y);
            invalidate();
        }
    }

    /**
     * The footer is GONE while loading is off, and setLoading also returns early in that case.
     */
    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
        if (footerView != null) {
            if (loadEnabled) {
                footerView.getView().setVisibility(VISIBLE);
            } else {
                footerView.getView().setVisibility(GONE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Created in the constructor before setHeaderView and setFooterView are called.
     */
    ScrollerAnimator scroller;

    /**
     * Only tells the header to stop; setRefreshing(false) calls this after starting the scroll
     * back to 0.
     */
    public void finishRefresh() {
        headerView.onFinish();
    }

    public void finishLoadMore() {
        footerView.onFinish();
    }

    public void onFooterScroll(float percent) {
        footerView.onScroll(percent);
    }

    /**
     * Replaces the header by the same rules as setFooterView. RefreshHeaderView sets its own 60 dp
     * params, so the 70 dp default is not applied to it.
     */
    public void setHeaderView(final RefreshComponent view) {
        if (view == null) {
            return;
        }
        if (headerView == view) {
            return;
        }
        if (headerView != null) {
            removeView(headerView.getView());
        }

        if (view.getView().getLayoutParams() == null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(getContext(), 70.0F));
            view.getView().setLayoutParams(lp);
        }
        addView(view.getView());
        if (headerView != null) {
            headerHeight = -1;
            refreshThreshold = refreshThresholdAttr;
            invalidate();
        }
        headerView = view;

        setRefreshEnabled(refreshEnabled);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (headerView != null) {
            if (refreshEnabled) {
                headerView.getView().setVisibility(VISIBLE);
            } else {
                headerView.getView().setVisibility(GONE);
            }
        }
    }

    public void pullHeader(float percent) {
        headerView.onPull(percent);
    }

    /**
     * Ignored while loading is disabled, leaving the flag unchanged. true scrolls to
     * +loadThreshold to hold the footer in view and notifies; false scrolls back to 0 and tells
     * the footer to finish.
     */
    public void setLoading(boolean loading) {
        if (!loadEnabled) {
            return;
        }
        this.loading = loading;
        if (loading) {
            state = RefreshState.PULL_UP_LOAD;
            scroller.animateScrollTo(loadThreshold);
            notifyLoadMore();
        } else {
            scroller.animateScrollTo(0);
            finishLoadMore();
        }
    }

    /**
     * The listener gets a call only if it also implements OnLoadMoreListener; a plain
     * OnRefreshListener receives no load callback.
     */
    public void notifyLoadMore() {
        footerView.startAnimation2();
        // 通知加载监听器
        if (refreshListener != null && refreshListener instanceof OnLoadMoreListener) {
            ((OnLoadMoreListener) refreshListener).onLoadMore(SwipeRefreshLayout.this);
        }
    }

    public void pullFooter(float percent) {
        footerView.onPull(percent);
    }

    /**
     * Ignored while refresh is disabled. true forces PULL_DOWN_REFRESH, scrolls to
     * -refreshThreshold to hold the header open, then starts the header animation and calls
     * onRefresh. false scrolls to 0 and calls the header's onFinish.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshEnabled) {
            return;
        }

        this.refreshing = refreshing;
        if (refreshing) {
            state = RefreshState.PULL_DOWN_REFRESH;
            scroller.animateScrollTo(-refreshThreshold);
            notifyRefresh();
        } else {
            scroller.animateScrollTo(0);
            finishRefresh();
        }
    }

    /**
     * A single listener serves both callbacks; see notifyLoadMore.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** true: no more data; a pull up then only over-scrolls and does not load. */
    public void setNoMore(boolean noMore) {
        noMoreData = noMore;
    }

    /** Starts a refresh once this view has been laid out (the header height is known then). */
    public void postRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The header animation starts before the listener runs.
     */
    public void notifyRefresh() {
        headerView.startAnimation2();
        // 通知刷新监听器
        if (refreshListener != null) {
            refreshListener.onRefresh(SwipeRefreshLayout.this);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Components receive this layout while attached; onDetachedFromWindow reverses it.
        headerView.attach(this);
        footerView.attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (headerView != null) {
            // RefreshHeaderView.detach stops its animation if it is running.
            headerView.detach();
        }
        if (footerView != null) {
            footerView.detach();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh or load every event is intercepted, so the content gets no touches
        // until it finishes.
        if (this.refreshing || this.loading) {
            return true;
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the ACTION_DOWN point recorded below. Returning true
                // sends the rest of the gesture to onTouchEvent.
                if (shouldStartPull(ev.getX() - downX, ev.getY() - downY)) {
                    return true;
                }
                // ACTION_MOVE 时若没有滑动，则后续事件继续传递
                break;
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // ACTION_DOWN 时后续事件继续传递(最重要的是这个)
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Content fills the padded area. The header takes the headerHeight band above y 0 and the
     * footer takes the footerHeight band below the content, both centred horizontally, so they
     * stay off-screen until scrollY changes. Example: a width of 1080 and a header width of 1080
     * give left 0 and right 1080.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();


        if (getChildCount() == 0) {
            return;
        }
        if (contentView == null) {
            findContentView();
        }
        if (contentView == null) {
            return;
        }

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();

        contentView.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);

        // Layout previews stop here and show only the content.
        if(isInEditMode()){
            return;
        }

        // 摆放 header
        int headerViewWidth = headerView.getView().getMeasuredWidth();
        

        headerView.getView().layout(
                width/2 - headerViewWidth/2, -headerHeight,
                width/2 + headerViewWidth/2, 0);

        // 摆放 footer
        int footerViewWidth = footerView.getView().getMeasuredWidth();

        footerView.getView().layout(
                width/2 - footerViewWidth/2, childHeight,
                width/2 + footerViewWidth/2, footerHeight + childHeight);
    }

    /**
     * Measures the content exactly to the padded size, then the header and footer with the
     * parent's specs. Their heights and default thresholds are taken only while still negative, so
     * they stay fixed after the first measure unless a component is replaced.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (contentView == null) {
            findContentView();
        }
        if (contentView == null) {
            return;
        }

        contentView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY)
        );
        if(isInEditMode()){
            return;
        }
        // 测量 header
        measureChild(headerView.getView(), widthMeasureSpec, heightMeasureSpec);
        if (headerHeight < 0) {
            headerHeight = headerView.getView().getMeasuredHeight();
        }

        // 测量 footer
        measureChild(footerView.getView(), widthMeasureSpec, heightMeasureSpec);
        if (footerHeight < 0) {
            footerHeight = footerView.getView().getMeasuredHeight();
        }

        // A threshold from an attribute is kept; otherwise the pull has to reach the full footer
        // or header height.
        if (loadThreshold < 0) {
            loadThreshold = footerHeight;
        }
        if (refreshThreshold < 0) {
            refreshThreshold = headerHeight;
        }
    }

    /**
     * Receives the gesture after onInterceptTouchEvent has taken it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loading) {
            return super.onTouchEvent(ev);
        }

        // With no content child, events are consumed and no pull happens.
        if (contentView == null) {
            return true;
        }

        int action = ev.getAction();
        switch (action) {

            case MotionEvent.ACTION_MOVE:
                // A new drag stops any running settle animation so the finger position takes over.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                movePull(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releasePull();
                break;

            default:
                return super.onTouchEvent(ev);
        }

        return true;
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayout refreshLayout);
    }

    /**
     * Implement this instead of OnRefreshListener to also receive load-more callbacks.
     */
    public interface OnLoadMoreListener extends OnRefreshListener {
        void onLoadMore(SwipeRefreshLayout refreshLayout);
    }
}
