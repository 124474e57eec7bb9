/*
 * Acts as a static full-width footer built from an inflated layout, meeting the RefreshIndicator
 * contract while ignoring every pull, settle, load and finish callback, so it never changes after
 * construction.
 */
package com.evtanix.plat.kaihu.sdk.refreshlayout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evtanix.plat.kaihu.sdk.refreshlayout.SwipeRefreshLayout;
import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.refreshlayout.RefreshIndicator;

public class NoMoreView extends FrameLayout implements RefreshIndicator {

    public NoMoreView(Context context) {
        this(context, null);
    }

    public NoMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Width matches the parent and height wraps the content, so the inflated layout decides
        // how tall the footer is.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(View.inflate(getContext(), R.layout.kaihu_view_no_more_view, null));
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Like every callback below, this does nothing, so the view looks the same at any pull
     * progress or state.
     */
    @Override
    public void onPull(float progress) {

    }

    @Override
    public void onSettle(float progress) {

    }

    @Override
    public void onAttach(SwipeRefreshLayout layout) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onFinish() {

    }

}
