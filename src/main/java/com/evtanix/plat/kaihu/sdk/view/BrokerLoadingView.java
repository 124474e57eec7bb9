/*
 * A LinearLayout that spins a child loading icon while it is visible. The rotation is built in
 * onFinishInflate, so it exists only when the view is inflated from XML with a child carrying the
 * loading_icon id; later visibility changes start or clear it.
 */
package com.evtanix.plat.kaihu.sdk.view;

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

public class BrokerLoadingView extends LinearLayout {

    private ImageView imageView;
    private RotateAnimation rotateAnimation;


    public BrokerLoadingView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.loading_icon);
        // One full turn around the icon's centre every 1000 ms, with a linear speed and infinite
        // repeats, and fillAfter holding the last transform.
        rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);

        imageView.setAnimation(rotateAnimation);
    }


    public BrokerLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public BrokerLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // imageView stays null until inflation finishes, so a view built in code with the
        // Context-only constructor ignores visibility changes.
        if (imageView != null) {
            if (visibility == VISIBLE) {
                imageView.startAnimation(rotateAnimation);
            } else {
                // Any state other than VISIBLE, whether INVISIBLE or GONE, stops the spin.
                imageView.clearAnimation();
            }
        }
    }

}
