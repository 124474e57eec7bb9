/*
 * Builds a 70dp pull-to-refresh header from an inflated layout holding an arrow, a loading icon
 * and a status line, driven by the RefreshIndicator callbacks. While dragging, onPull switches the
 * hint between pull and release at progress 1 and turns the arrow up to 180 degrees. onLoading
 * hides the arrow, shows the loading icon and starts a repeating rotation. onFinish, which
 * onDetach also calls, returns the header to its idle pull state.
 */
package com.evtanix.plat.kaihu.sdk.refreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.refreshlayout.SwipeRefreshLayout;
import com.evtanix.plat.kaihu.sdk.refreshlayout.RefreshIndicator;
import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.Logger;

public class RefreshView extends FrameLayout implements RefreshIndicator {
    /**
     * The three hints shown in statusText; onPull compares against them to skip setting text that
     * is already showing.
     */
    private String pullHint = "下拉刷新",releaseHint = "释放刷新", refreshingHint="正在刷新";
    private ImageView arrowView;                           //箭头
    private ImageView loadingView;                         //进度
    private TextView statusText;                           //状态提示
    Animation rotateAnimation;                                    //加载旋转动画

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View headView = View.inflate(getContext(), R.layout.kaihu_view_refresh_view, null);
        arrowView = headView.findViewById(R.id.arrow);
        statusText = headView.findViewById(R.id.text);
        loadingView = headView.findViewById(R.id.loading_icon);
        addView(headView);

        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kaihu_anim_loading_rotate_repeat);

        // Height is fixed at 70dp and width follows the parent, so the inflated content has to fit
        // that band.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(getContext(), 70));
        setLayoutParams(layoutParams);

    }

    private void logMessage(String message){
        Logger.debug("RefreshView", message);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPull(float progress) {
        // Text changes only across the threshold: below 1 shows the pull hint, above 1 the release
        // hint, and exactly 1 leaves the current hint in place.
        if (progress < 1f && !statusText.getText().toString().equals(pullHint)){
            statusText.setText(pullHint);
        }
        if (progress > 1f && !statusText.getText().equals(releaseHint)){
            statusText.setText(releaseHint);
        }
        // 0.25 gives 45 degrees; any progress of 1 or more stays at 180.
        float rotation =  Math.min(progress * 180, 180);
        arrowView.setRotation(rotation);
    }

    @Override
    public void onSettle(float progress) {
        // Only follows progress back below 1, so settling at or past the threshold keeps the arrow
        // flipped.
        if (progress < 1f){
            float rotation =  Math.min(progress * 180, 180);
            arrowView.setRotation(rotation);
        }
    }

    @Override
    public void onAttach(SwipeRefreshLayout layout) {
        logMessage("onAttach");
    }

    @Override
    public void onLoading() {
        statusText.setText(refreshingHint);
        arrowView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Cleared before starting so the shared animation restarts from zero on a repeated load.
        loadingView.clearAnimation();
        loadingView.startAnimation(rotateAnimation);
    }

    @Override
    public void onDetach() {
        // Detaching resets the header exactly as finishing does.
        onFinish();
    }

    @Override
    public void onFinish() {
        statusText.setText(pullHint);
        loadingView.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
        loadingView.clearAnimation();
        loadingView.invalidate();
        if (arrowView.getVisibility() == View.GONE){
            arrowView.setVisibility(View.VISIBLE);
        }
        if (loadingView.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
        }
    }

}
