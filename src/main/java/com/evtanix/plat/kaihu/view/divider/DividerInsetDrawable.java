/*
 * Wraps another drawable so a divider can be drawn inside a rectangle that differs from the bounds
 * its host assigns. Drawing, alpha, color filter and opacity pass straight to the wrapped
 * drawable, while setBounds first lets an optional DividerInsetProvider adjust the rectangle.
 * Intrinsic size can be overridden per axis, so a layout can reserve a divider size that is
 * independent of the wrapped drawable.
 */
package com.evtanix.plat.kaihu.view.divider;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 分割线的显示位置工具类
 */
public class DividerInsetDrawable extends Drawable {

    /**
     * Zero means no override; only a positive value replaces the wrapped drawable's intrinsic
     * size.
     */
    private int intrinsicWidth = 0;
    private int intrinsicHeight = 0;
    /**
     * Created lazily on the first setBounds call and handed to the provider on later calls, so the
     * providers here can fill the same Rect each time.
     */
    private Rect insets;
    private DividerInsetProvider insetProvider;
    private Drawable wrapped;

    public DividerInsetDrawable(Drawable drawable, DividerInsetProvider provider) {
        wrapped = drawable;
        insetProvider = provider;
    }

    public Drawable getWrappedDrawable() {
        return wrapped;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight > 0 ? intrinsicHeight : wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth > 0 ? intrinsicWidth : wrapped.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Without a provider, the bounds pass through unchanged.
        if (insetProvider != null) {
            if (insets == null) {
                insets = new Rect();
            }
            insets = insetProvider.computeInsets(insets, left, top, right, bottom);
            left = insets.left;
            top = insets.top;
            right = insets.right;
            bottom = insets.bottom;
        }
        // The wrapped drawable receives the adjusted rectangle, and draw paints into exactly that
        // area.
        wrapped.setBounds(left, top, right, bottom);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    public void setIntrinsicWidth(int intrinsicWidth) {
        this.intrinsicWidth = intrinsicWidth;
    }

    public void setIntrinsicHeight(int intrinsicHeight) {
        this.intrinsicHeight = intrinsicHeight;
    }
}
