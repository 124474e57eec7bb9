/*
 * A fixed footer for the refresh layout that inflates one layout and does nothing in any component
 * callback; getView returns the frame itself.
 */
package com.evtanix.plat.refreshlayout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.refreshlayout.RefreshComponent;
import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;

public class NoMoreView extends FrameLayout implements RefreshComponent {

    public NoMoreView(Context context) {
        this(context, null);
    }

    public NoMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the footer spans the full width and is
        // as tall as its inflated content.
        setLayoutParams(new LayoutParams(-1, -2));
        // The layout is inflated without a parent and then added, so its root becomes the only
        // child of this frame.
        addView(inflate(getContext(), R.layout.kaihu_view_no_more_footer, null));
    }

    @Override
    public void attach(SwipeRefreshLayout swipeRefreshLayout) {

    }

    @Override
    public void detach() {
    }

    @Override
    public void onScroll(float percent) {
    }

    @Override
    public void onPull(float percent) {

    }

    @Override
    public void startAnimation2() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public View getView() {
        return this;
    }
}
