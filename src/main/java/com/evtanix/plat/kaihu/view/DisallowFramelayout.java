/*
 * A FrameLayout that, on every touch event it receives, asks its ancestors not to intercept.
 * Gestures inside it therefore stay with its children instead of being taken by a scrolling
 * parent.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DisallowFramelayout extends FrameLayout {
    public DisallowFramelayout(@NonNull Context context) {
        super(context);
    }

    public DisallowFramelayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DisallowFramelayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ancestors clear this request on ACTION_DOWN before their own intercept check, so it takes
     * effect from the next event of the gesture onward.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 请求父布局不要拦截触摸事件
        this.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptHoverEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
