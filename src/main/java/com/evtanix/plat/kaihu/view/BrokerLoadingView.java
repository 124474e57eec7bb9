/*
 * Loading spinner container. Once its layout is inflated it finds the iv_loading child and
 * prepares an endless one-second linear rotation about the image's centre. It starts or clears
 * that rotation whenever visibility changes.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.R;

public class BrokerLoadingView extends LinearLayout {
    private ImageView loadingImage;
    private RotateAnimation rotateAnimation;

    public BrokerLoadingView(Context context) {
        super(context);
    }

    public BrokerLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrokerLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingImage = findViewById(R.id.iv_loading);

        // Pivots at 0.5, 0.5 of the image's own size, so the image spins in place from 0 to 360°.
        rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        // The linear interpolator with a 1000 ms duration gives a constant speed of one turn per
        // second.
        rotateAnimation.setDuration(1000);
        loadingImage.setAnimation(rotateAnimation);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // loadingImage is null until onFinishInflate runs, so earlier visibility calls are
        // ignored. The visibility passed is that of changedView, which may be this view or an
        // ancestor.
        if (loadingImage != null) {
            if (visibility == View.VISIBLE) {
                loadingImage.startAnimation(rotateAnimation);
            } else {
                loadingImage.clearAnimation();
            }
        }
    }
}
