/*
 * Applies a tint list to a drawable; calling mutate() first keeps the tint off other drawables
 * that share the same constant state.
 */
package com.evtanix.plat.kaihu.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * drawable着色
 */
public class DrawableTint {
    public static Drawable tint(Drawable drawable, ColorStateList colorList) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapDrawable, colorList);
        // Bounds come from the intrinsic size, which is -1 for drawables that have none.
        wrapDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return wrapDrawable;
    }
}
