/*
 * Returns a tinted copy of a drawable with its bounds set to the drawable's intrinsic size.
 */
package com.evtanix.plat.kaihu.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableTintUtil {
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        // mutate() keeps the tint from spreading to other drawables that share the same state, and
        // wrap() lets DrawableCompat apply the tint list.
        Drawable ret = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(ret, colorStateList);
        ret.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return ret;
    }
}
