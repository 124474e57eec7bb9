/*
 * Adds a compound button's drawable width to a measured width, but only on API levels below 17.
 * The drawable comes from the public getter on API 23 and up, otherwise from the private
 * mButtonDrawable field read by reflection, looked up once and cached.
 */
package com.evtanix.plat.kaihu.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.CompoundButton;

import java.lang.reflect.Field;

public class CompoundButtonWidthHelper {
  private CompoundButton compoundButton;
  private boolean lookupDone;
  private Field buttonDrawableField;

  public CompoundButtonWidthHelper(CompoundButton compoundButton) {
    this.compoundButton = compoundButton;
  }

  /**
   * Example: width 100 with a 32-pixel drawable returns 132; a null drawable leaves 100.
   */
  int addButtonWidth(int currentWidth) {
    if (Build.VERSION.SDK_INT < 17) {
      Drawable buttonDrawable = getButtonDrawable(compoundButton);
      if (buttonDrawable != null) {
        currentWidth += buttonDrawable.getIntrinsicWidth();
      }
    }
    return currentWidth;
  }

  private Drawable getButtonDrawable(CompoundButton button) {
    if (Build.VERSION.SDK_INT >= 23) {
      return button.getButtonDrawable();
    }

    // lookupDone limits the reflective lookup to one attempt, so a missing field is not searched
    // for again.
    if (!lookupDone) {
      try {
        buttonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
        buttonDrawableField.setAccessible(true);
      } catch (NoSuchFieldException ignored) {
      }

      lookupDone = true;
    }
    if (buttonDrawableField != null) {
      try {
        return (Drawable) buttonDrawableField.get(button);
      } catch (IllegalAccessException e) {
        // Clearing the field after an access failure makes later calls return null without
        // retrying.
        buttonDrawableField = null;
        return null;
      }
    }
    return null;
  }
}
