/*
 * A pull-to-refresh header that inflates a layout holding an image whose drawable is a frame
 * animation, and plays or stops that animation as the refresh layout reports progress through the
 * indicator callbacks. A pull beyond a tiny distance, or the start of loading, starts the
 * animation when it is not already running. Finishing or detaching stops it. getView returns this
 * same view for the layout to place as its header.
 */
package com.evtanix.plat.kaihu.sdk.view.refreshview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.refreshlayout.RefreshIndicator;
import com.evtanix.plat.kaihu.sdk.refreshlayout.SwipeRefreshLayout;
import com.evtanix.plat.kaihu.sdk.refreshlayout.util.DensityUtil;

public class RefreshHeaderView extends FrameLayout implements RefreshIndicator {
    private static final String TAG = RefreshHeaderView.class.getSimpleName();

    ImageView loadingImage;
    AnimationDrawable frameAnimation;

    public RefreshHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with a null parent, so the XML root gets no layout params from a parent; the
        // inflated view is then added as this frame's child.
        View view = View.inflate(getContext(), R.layout.layout_kaihurefresher_header, null);
        loadingImage = view.findViewById(R.id.headerImageView);
        addView(view);
        // Fixed header height of 60dp, converted to pixels for the device density.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(getContext(), 60.0F)));

        try {
            // The cast is wrapped so that a drawable of another type is printed as a stack trace
            // instead of being thrown out of the constructor.
            frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(SwipeRefreshLayout swipeRefreshLayout) {
    }

    @Override
    public void onPull(float pullDistanceY) {
        // The 0.1 threshold ignores near-zero pulls, and the isRunning check keeps the stream of
        // onPull calls during a drag from restarting the animation on every move.
        if (pullDistanceY > 0.1 && !frameAnimation.isRunning()) {
            Log.d(TAG, "start");
            frameAnimation.start();
        }

    }

    @Override
    public void onSettle(float settleDistanceY) {

    }

    @Override
    public void onLoading() {
        Log.d(TAG, "startAnim");
        if (!frameAnimation.isRunning()) {
            Log.d(TAG, "start");
            frameAnimation.start();
        }
    }

    @Override
    public void onDetach() {
        // Detaching reuses onFinish, so the animation is stopped when the header leaves the
        // layout.
        onFinish();
    }

    @Override
    public void onFinish() {

        Log.d(TAG, "onFinish");
        if (frameAnimation.isRunning()) {
            Log.d(TAG, "stop");
            frameAnimation.stop();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
