/*
 * Lockable button that keeps its text and compound drawables centred by working out padding again
 * on every layout, and tints those drawables with the text colours when its enabled state changes.
 * onLayout measures the text and the icons and stores the result in two padding fields.
 * setBackgroundResource puts those stored values back, because setting a background can replace
 * the view's padding.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evtanix.plat.kaihu.util.DrawableTintUtil;

/**
 * 菜单、状态按钮，可以点击和置灰 默认居中
 */

public class CenterLockableButton extends LockableButton {

  private int horizontalPadding;
  private int verticalPadding;

  public CenterLockableButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Returns at once when the state is unchanged. Otherwise the parent applies the state first, and
   * then each drawable that is present is tinted with the current text colour list before all four
   * are set back.
   */
  @Override protected void applyState(boolean enabled) {
    if (this.enabled == enabled) {
      return;
    }
    super.applyState(enabled);

    Drawable[] drawables = getCompoundDrawables();
    for (int i = 0; i < drawables.length; i++) {
      if (drawables[i] != null) {
        drawables[i] = DrawableTintUtil.tintDrawable(drawables[i], getTextColors());
      }
    }
    setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    Drawable[] drawables = this.getCompoundDrawables();
    Drawable pL = drawables[0];
    Drawable pT = drawables[1];
    Drawable pR = drawables[2];
    Drawable pB = drawables[3];

    String text = getText().toString();

    float textWidth;
    double textHeight;
    int iconWidth = 0;
    int paddingX = 0;
    textWidth = getPaint().measureText(text, 0, text.length());
    textHeight = getLineHeight() * getLineCount();
    if (pL != null) {
      iconWidth += pL.getIntrinsicWidth();
      paddingX += getCompoundDrawablePadding();
    }
    if (pR != null) {
      iconWidth += pR.getIntrinsicWidth();
      paddingX += getCompoundDrawablePadding();
    }
    // The cast applies before the division, so the division is on integers. Example: a width of
    // 300, text 100 wide and one left icon 40 wide with drawable padding 10 gives (300 - 150) / 2
    // = 75 on each side. Content wider than the view gives a negative padding.
    horizontalPadding = (int) (getWidth() - (textWidth + iconWidth + paddingX)) / 2;

    int iconHeight = 0;
    int paddingY = 0;
    if (pT != null) {
      iconHeight += pT.getIntrinsicHeight();
      paddingY += getCompoundDrawablePadding();
    }
    if (pB != null) {
      iconHeight += pB.getIntrinsicHeight();
      paddingY += getCompoundDrawablePadding();
    }
    // The text height is line height times line count, so wrapped text counts in full. Top and
    // bottom icons add their intrinsic heights and one drawable padding each, just as the side
    // icons do for the width.
    verticalPadding = (int) (getHeight() - (float) (textHeight + iconHeight + paddingY)) / 2;
    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
  }

  @Override public void setBackgroundResource(int resid) {
    super.setBackgroundResource(resid);
    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
  }

}
