/*
 * Adds the width of a CompoundButton's button drawable to a measured width, but only on API levels
 * below 17. The drawable comes from the public getter on API 23 and above. On older levels it is
 * read through reflection from the private mButtonDrawable field. The field lookup runs once per
 * helper instance, and its result is cached in the two fields below.
 */
package com.evtanix.plat.kaihu.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.CompoundButton;

import java.lang.reflect.Field;

/**
 * CompoundButton控件帮助类
 */
public class CompoundButtonHelper {
    private CompoundButton button;

    /**
     * Cached reflective handle to the private drawable field; it stays null if the lookup failed
     * or access was later denied.
     */
    private Field buttonDrawableField;
    /**
     * Set after the first lookup attempt, whether it succeeded or not, so getDeclaredField is
     * never retried for this instance.
     */
    private boolean fieldResolved;

    /**
     * 构造
     * @param view 要处理的控件，一般是RadioButton/CheckBox之类的
     */
    public CompoundButtonHelper(CompoundButton view) {
        this.button = view;
    }

    /**
     * Returns the button drawable, or null when neither the public getter nor reflection can
     * supply it.
     */
    private Drawable resolveButtonDrawable(CompoundButton button) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return button.getButtonDrawable();
        }
        if (!fieldResolved) {
            try {
                buttonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                buttonDrawableField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
            }
            fieldResolved = true;
        }

        // On IllegalAccessException the handle is cleared, so later calls go straight to returning
        // null instead of failing again.
        if (buttonDrawableField != null) {
            try {
                return (Drawable) buttonDrawableField.get(button);
            } catch (IllegalAccessException ignored) {
                // should not happen
                buttonDrawableField = null;
            }
        }

        return null;
    }

    /**
     * On API 17 and above the width is returned unchanged. On older levels a drawable that is 32
     * px wide turns a measured width of 120 into 152.
     */
    int addDrawableWidth(int measuredWidth) {
        // API 17以下需要算上Button Drawable的宽度
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable buttonDrawable = resolveButtonDrawable(button);
            if (buttonDrawable != null) {
                return measuredWidth + buttonDrawable.getIntrinsicWidth();
            }
        }
        return measuredWidth;
    }

}
