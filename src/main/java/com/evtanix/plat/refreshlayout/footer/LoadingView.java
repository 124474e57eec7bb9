/*
 * An ImageView refresh component that shows a gray arrow, turns it with pull progress, and
 * switches to a spinning loading image while loading. The constructor fixes a centered 50dp square
 * with 10dp padding and loads the rotate animation once. startAnimation2 plays that animation, and
 * onFinish stops it and restores the arrow.
 */
package com.evtanix.plat.refreshlayout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.refreshlayout.RefreshComponent;
import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;
import com.evtanix.plat.kaihu.util.DisplayUtil;

public class LoadingView extends ImageView implements RefreshComponent {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    Animation loadingAnimation;

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int sizeL = DisplayUtil.dpToPx(context, 50);
        int sizeM = DisplayUtil.dpToPx(context, 10);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeL, sizeL);
        params.gravity = Gravity.CENTER;

        setPadding(sizeM, sizeM, sizeM, sizeM);
        setLayoutParams(params);
        setImageResource(R.drawable.kaihu_ic_arrow_gray);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kaihu_anim_rotate);
    }

    @Override
    public void attach(SwipeRefreshLayout swipeRefreshLayout) {

    }

    @Override
    public void detach() {
        clearAnimation();
    }

    @Override
    public void onScroll(float percent) {
        // The arrow follows progress only below 1, so it stays where it was once the threshold is
        // reached; e.g. 0.5 gives 90 degrees.
        if (percent < 1) {
            float x = (float) Math.min(percent * 180, 180);
            setRotation(x);
        }
    }

    @Override
    public void onPull(float percent) {
        // Unlike onScroll, this applies at any progress; the cap keeps 1.4 at 180 degrees rather
        // than 252.
        float x = (float) Math.min(percent * 180, 180);
        setRotation(x);
    }

    @Override
    public void startAnimation2() {
        // Clearing before swapping the image makes the shared rotate animation restart from its
        // first frame on each load.
        clearAnimation();
        setImageResource(R.drawable.kaihu_ic_loading);

        startAnimation(loadingAnimation);
    }

    //Reset all animations to their initial state
    @Override
    public void onFinish() {
        clearAnimation();
        setImageResource(R.drawable.kaihu_ic_arrow_gray);
    }

    @Override
    public View getView() {
        return this;
    }
}
