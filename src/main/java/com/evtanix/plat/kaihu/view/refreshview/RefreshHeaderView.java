/*
 * Pull-to-refresh header whose only visual is a frame animation. It inflates its layout, keeps the
 * animated image's AnimationDrawable, and starts or stops that animation as SwipeRefreshLayout
 * reports pulls, refresh start and finish.
 */
package com.evtanix.plat.kaihu.view.refreshview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.refreshlayout.RefreshComponent;
import com.evtanix.plat.refreshlayout.SwipeRefreshLayout;
import com.evtanix.plat.kaihu.util.DisplayUtil;

public class RefreshHeaderView extends FrameLayout implements RefreshComponent {

    private static final String TAG = RefreshHeaderView.class.getSimpleName();
    ImageView loadingImage;
    AnimationDrawable loadingAnimation;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(getContext(), R.layout.kaihu_cc_refresh_header, null);
        loadingImage = view.findViewById(R.id.loadingIv);
        addView(view);
        // Sets its own size, full width by 60 dp, so SwipeRefreshLayout.setHeaderView keeps these
        // params instead of applying its 70 dp default.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 60.0F)));
        try {
            // The image's drawable must be an AnimationDrawable for the start and stop calls below
            // to work.
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attach(SwipeRefreshLayout refreshLayout) {

    }

    @Override
    public void detach() {
        onFinish();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPull(float percent) {
        // Starts once the pull passes 10% of the threshold: 20 px of damped pull against a 180 px
        // threshold gives 0.11. The isRunning check keeps later move events from restarting it.
        if (percent > 0.1 && !loadingAnimation.isRunning()) {
            Log.d(TAG, "start");
            loadingAnimation.start();
        }
    }

    @Override
    public void onScroll(float percent) {

    }

    @Override
    public void onFinish() {
        Log.d(TAG, "onFinish");
        // Runs both on finish and on detach; stopping only when running means repeated calls have
        // no further effect.
        if (loadingAnimation.isRunning()) {
            Log.d(TAG, "stop");
            loadingAnimation.stop();
        }
    }

    @Override
    public void startAnimation2() {
        Log.d(TAG, "startAnim");
        if (!loadingAnimation.isRunning()) {
            Log.d(TAG, "start");
            loadingAnimation.start();
        }
    }
}
