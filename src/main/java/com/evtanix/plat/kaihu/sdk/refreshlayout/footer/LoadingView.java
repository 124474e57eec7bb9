/*
 * Shows a single icon that turns with a pull gesture and spins while loading, as one
 * RefreshIndicator implementation. The layout drives it through onPull or onSettle while the
 * gesture moves and through onLoading when loading starts, then calls onFinish or onDetach to stop
 * it. The repeating rotate animation is loaded once in the constructor and reused for every load.
 */
package com.evtanix.plat.kaihu.sdk.refreshlayout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.sdk.refreshlayout.SwipeRefreshLayout;
import com.evtanix.plat.kaihu.sdk.refreshlayout.RefreshIndicator;
import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.util.DisplayUtil;

public class LoadingView extends ImageView implements RefreshIndicator {
    Animation rotateAnimation;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view is a 50dp square centred in a FrameLayout with 10dp padding on every side, so
        // the icon is drawn in the inner 30dp.
        int size = DisplayUtil.dpToPx(context, 50);
        int padding = DisplayUtil.dpToPx(context, 10);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        setPadding(padding, padding, padding, padding);
        setLayoutParams(lp);
        setImageResource(R.drawable.kaihu_loading_icon_normal);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kaihu_anim_loading_rotate_repeat);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPull(float progress) {
        // Maps progress to at most half a turn: 0.5 gives 90 degrees, and 1.4 gives min(252, 180)
        // = 180.
        setRotation(Math.min(progress * 180, 180));
    }

    @Override
    public void onSettle(float progress) {
        // Rotation follows progress only below 1; at or above it the last angle is kept.
        if (progress < 1){
            setRotation(Math.min(progress * 180, 180));
        }
    }

    @Override
    public void onAttach(SwipeRefreshLayout layout) {

    }

    @Override
    public void onLoading() {
        // Clearing first lets the shared animation restart from its beginning on a repeated load.
        clearAnimation();
        setImageResource(R.drawable.kaihu_loading_icon_spin);
        startAnimation(rotateAnimation);
    }

    @Override
    public void onDetach() {
        // Stops the spin but keeps the spin drawable; only onFinish restores the normal icon.
        clearAnimation();
    }

    @Override
    public void onFinish() {
        clearAnimation();
        setImageResource(R.drawable.kaihu_loading_icon_normal);
    }

}
