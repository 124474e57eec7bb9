/*
 * LinearLayout that wraps each non-null divider, unless it is already a DividerInsetDrawable, in a
 * DividerInsetDrawable with this layout as provider. The divider inset becomes the wrapper's
 * intrinsic size along the layout's axis. Divider padding is recorded per axis so computeInsets
 * can trim the divider across that axis. Changing the inset rewraps the underlying drawable so the
 * new size takes effect.
 */
package com.evtanix.plat.kaihu.view.divider;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * <显示分割线的linearlayout>
 */
public class DividerLinearLayout extends LinearLayout implements DividerInsetProvider {

    /**
     * Holds the wrapper, not the raw drawable the caller passed in.
     */
    private Drawable dividerDrawable;
    private int dividerInset;
    private int verticalPaddingLeft;
    private int verticalPaddingRight;
    private int horizontalPaddingTop;
    private int horizontalPaddingBottom;

    public DividerLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // This is an identity check: passing the stored wrapper again does nothing, but passing
        // the same raw drawable wraps it anew.
        if (divider == dividerDrawable) {
            return;
        }
        if (divider != null) {
            if (!(divider instanceof DividerInsetDrawable)) {
                divider = new DividerInsetDrawable(divider, this);
            }
            // A vertical layout stacks its children, so the inset sets the divider's height; a
            // horizontal layout sets its width instead. An inset of 0 sets no override, because
            // the wrapper falls back to the wrapped drawable's size.
            if (getOrientation() == LinearLayout.VERTICAL) {
                ((DividerInsetDrawable) divider).setIntrinsicHeight(dividerInset);
            } else {
                ((DividerInsetDrawable) divider).setIntrinsicWidth(dividerInset);
            }
        }
        dividerDrawable = divider;
        super.setDividerDrawable(divider);
    }

    public void setDividerInset(int inset) {
        // Negative and unchanged values are ignored.
        if (dividerInset != inset && inset >= 0) {
            dividerInset = inset;
            Drawable divider = dividerDrawable;
            // The drawable is unwrapped first so setDividerDrawable builds a fresh wrapper with
            // the new inset; passing the stored wrapper would hit the identity check and return
            // early.
            if (divider instanceof DividerInsetDrawable) {
                divider = ((DividerInsetDrawable) divider).getWrappedDrawable();
            }
            setDividerDrawable(divider);
        }
    }

    @Override
    public void setDividerPadding(int padding) {
        // Padding is recorded only for the current orientation, so the pair for the other axis
        // keeps its earlier value.
        if (getOrientation() == LinearLayout.VERTICAL) {
            verticalPaddingRight = padding;
            verticalPaddingLeft = padding;
        } else {
            horizontalPaddingBottom = padding;
            horizontalPaddingTop = padding;
        }
        super.setDividerPadding(padding);
    }

    public DividerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Rect computeInsets(Rect out, int left, int top, int right, int bottom) {
        // Example: in a vertical layout with padding 16, bounds 0,100,720,102 become
        // 16,100,704,102.
        if (getOrientation() == LinearLayout.VERTICAL) {
            left += verticalPaddingLeft;
            right -= verticalPaddingRight;
        } else {
            top += horizontalPaddingTop;
            bottom -= horizontalPaddingBottom;
        }

        // On API 15 and below the divider is also shifted back by the inset along the layout axis;
        // in a vertical layout with inset 2, top and bottom each drop by 2.
        if (dividerInset > 0 && Build.VERSION.SDK_INT <= 15) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                top -= dividerInset;
                bottom -= dividerInset;
            } else {
                left -= dividerInset;
                right -= dividerInset;
            }
        }
        out.set(left, top, right, bottom);
        return out;
    }
}
