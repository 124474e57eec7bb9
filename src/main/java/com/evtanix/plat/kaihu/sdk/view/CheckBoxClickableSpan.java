/*
 * A checkbox whose label can hold clickable spans: a release over a link goes to
 * LinkMovementMethod instead of toggling the box. The label is aligned to the top.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.evtanix.plat.kaihu.view.FixedCheckBox;

/**
 * 可点击的CheckBox
 *
 */
public class CheckBoxClickableSpan extends FixedCheckBox {
    private MovementMethod movementMethod;

    public CheckBoxClickableSpan(Context context) {
        super(context);
        initPaddingFixer();
    }

    public CheckBoxClickableSpan(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaddingFixer();
    }

    public CheckBoxClickableSpan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaddingFixer();
    }

    private void initPaddingFixer() {
        setGravity(Gravity.TOP);
        movementMethod = LinkMovementMethod.getInstance();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isLink = false;
        // Only ACTION_UP reaches the movement method, and only for an enabled view whose spannable
        // text has been laid out.
        if (event.getAction() == MotionEvent.ACTION_UP
                && movementMethod != null
                && isEnabled()
                && getText() instanceof Spannable
                && getLayout() != null) {
            isLink = movementMethod.onTouchEvent(this, (Spannable) getText(), event);
        }

        // When a link handled the release, true is returned without calling super, so the box
        // keeps its checked state; otherwise normal checkbox handling runs.
        return !isLink ? super.onTouchEvent(event) : isLink;
    }

}
