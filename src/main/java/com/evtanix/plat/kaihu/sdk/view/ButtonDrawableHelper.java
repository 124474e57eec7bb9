/*
 * Adds the width of a CompoundButton's check drawable to a measured width, but only below API 17.
 * On API 23 and above the drawable comes from getButtonDrawable; on older levels it comes from the
 * private mButtonDrawable field, looked up by reflection only once.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.CompoundButton;

import java.lang.reflect.Field;

public class ButtonDrawableHelper {

    private Field            buttonField;
    private CompoundButton   button;
    private boolean          fieldResolved;

    public ButtonDrawableHelper(CompoundButton button) {
        this.button = button;
    }

    /**
     * The field lookup runs once, marked by fieldResolved; if reading it fails, the field is
     * dropped and later calls return null without retrying.
     */
    private Drawable getButtonDrawable(CompoundButton button) {
        if (Build.VERSION.SDK_INT >= 23) {
            return button.getButtonDrawable();
        } else {
            if (!fieldResolved) {
                try {
                    buttonField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                    buttonField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    // ignore
                }

                fieldResolved = true;
            }

            if (buttonField != null) {
                try {
                    return (Drawable)buttonField.get(button);
                } catch (IllegalAccessException e) {
                    buttonField = null;
                }
            }

            return null;
        }
    }

    /**
     * For example, a width of 100 with a 32px drawable gives 132 below API 17; on 17 and above, or
     * with no drawable, 100 comes back unchanged.
     */
    int addButtonWidth(int resWidth) {
        if (Build.VERSION.SDK_INT < 17) {
            Drawable buttonDrawable = getButtonDrawable(button);

            if (buttonDrawable != null) {
                resWidth += buttonDrawable.getIntrinsicWidth();
            }
        }

        return resWidth;
    }
}
