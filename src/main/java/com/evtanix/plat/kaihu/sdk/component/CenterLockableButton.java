/*
 * Button that keeps its compound drawables and text centred in both directions by recomputing its
 * padding on every layout. Whenever its locked state actually changes, it tints those drawables
 * with the text colour.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evtanix.plat.kaihu.util.DrawableTint;

/**
 * 图片文字水平垂直居中，背景打底
 */
public class CenterLockableButton extends LockableButton {
    
    private int paddingH;
    private int paddingV;
    
    public CenterLockableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void changeButtonState(boolean enable) {
        // Nothing happens when isReleased already equals the requested state, so the drawables are
        // not tinted again for a repeated call.
        if (isReleased == enable) {
            return;
        }
        super.changeButtonState(enable);
        Drawable[] ds = getCompoundDrawables();
        for (int i = 0; i < ds.length; i++) {
            if (ds[i] != null) {
                // Each drawable is tinted with the current text colour list, so the icons follow
                // the same enabled and disabled colours as the label.
                ds[i] = DrawableTint.tint(ds[i], getTextColors());
            }
        }
        setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], ds[2], ds[3]);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Drawable[] ds = getCompoundDrawables();
        Drawable left1 = ds[0];
        Drawable top1 = ds[1];
        Drawable right1 = ds[2];
        Drawable bottom1 = ds[3];
        float hInterval = 0;
        String text = getText().toString();
        float textWidth = getPaint().measureText(text, 0, text.length());
        double textHeight = getLineHeight() * getLineCount();
        float vInterval = 0;
        if (left1 != null) {
            hInterval += left1.getIntrinsicWidth();
            hInterval += getCompoundDrawablePadding();
        }
        if (right1 != null) {
            hInterval += right1.getIntrinsicWidth();
            hInterval += getCompoundDrawablePadding();
        }
        hInterval += textWidth;
        // Horizontal padding is half of the width left over after drawables, their gaps and the
        // text. With width 300, a 24 px left icon, drawable padding 8 and text width 100,
        // hInterval is 132 and paddingH is 84. The padding goes negative when the content is wider
        // than the view.
        paddingH = (int) (getWidth() - hInterval) / 2;
        if (top1 != null) {
            vInterval += top1.getIntrinsicHeight();
            vInterval += getCompoundDrawablePadding();
        }
        if (bottom1 != null) {
            vInterval += bottom1.getIntrinsicHeight();
            vInterval += getCompoundDrawablePadding();
        }
        vInterval += textHeight;
        paddingV = (int) (getHeight() - vInterval) / 2;
        setPadding(paddingH, paddingV, paddingH, paddingV);
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Re-applies the last computed padding, since setting a background can replace the view's
        // padding with the new drawable's own.
        setPadding(paddingH, paddingV, paddingH, paddingV);
        
    }
}
