package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A drawable resource tinted with a colour-state resource (DrawableTint), e.g. the show-password
 * toggle.
 */
public class DrawableUtil {

    public static Drawable tintDrawable(Context context, int drawableRes, int colorRes) {
        return DrawableTint.tint(ContextCompat.getDrawable(context, drawableRes),
                ContextCompat.getColorStateList(context, colorRes));
    }

    public static Drawable createTintDrawable(Context context, int drawableRes, int colorRes) {
        return tintDrawable(context, drawableRes, colorRes);
    }
}
