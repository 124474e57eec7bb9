/*
 * A CheckBox whose label can carry tappable links. appendClickable adds a link span and turns on
 * LinkMovementMethod. onTouchEvent then offers each finger-up to that method first, so a tap on a
 * link runs the link's listener instead of toggling the box, and a tap elsewhere toggles as usual.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

/**
 * 可点击的CheckBox：文字里可以带链接（appendClickable），点链接不切换勾选。
 * (The sdk copy, sdk/view/CheckBoxClickableSpan, plus the listener and appendClickable the
 * kaihu pages call.)
 */
public class CheckBoxClickableSpan extends FixedCheckBox {
    /**
     * Null until the first appendClickable; while it is null, every touch goes straight to the
     * box.
     */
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
    }

    /**
     * Appends text that runs listener when tapped; the tap does not toggle the box.
     */
    public void appendClickable(CharSequence text, final View.OnClickListener listener) {
        SpannableString clickable = new SpannableString(text);
        clickable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }
        }, 0, clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(clickable);
        // This is set after the append, so from here on onTouchEvent checks touches against the
        // links.
        movementMethod = LinkMovementMethod.getInstance();
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // Wraps the listener so that it receives this view as a CheckBoxClickableSpan; a null
        // listener clears it.
        super.setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(CheckBoxClickableSpan.this, isChecked);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isLink = false;
        // Only finger-up is tested, because LinkMovementMethod runs a span's onClick on ACTION_UP
        // and answers true when the touch lands on a link.
        if (event.getAction() == MotionEvent.ACTION_UP
                && movementMethod != null
                && isEnabled()
                && getText() instanceof Spannable
                && getLayout() != null) {
            isLink = movementMethod.onTouchEvent(this, (Spannable) getText(), event);
        }

        // A link hit consumes the finger-up, so the box never performs its click and stays as it
        // was.
        return !isLink ? super.onTouchEvent(event) : isLink;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxClickableSpan view, boolean isChecked);
    }
}
