/*
 * TextView that hands text-size fitting to an AutofitHelper built in every constructor, and
 * forwards its own line and text-size setters to that helper so both stay in step. When the helper
 * reports a resize whose old size was the maximum, the view lifts its line limit.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutofitTextView extends TextView implements AutofitHelper.OnResizeListener {
  private AutofitHelper autofitHelper;

  public AutofitTextView(Context context) {
    super(context);
    initHelper(context, null, 0);
  }

  public AutofitTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initHelper(context, attrs, 0);
  }

  public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initHelper(context, attrs, defStyleAttr);
  }


  /**
   * The helper is built only after super returns, and the TextView constructor can call the
   * setters below before that, which is why they check for null.
   */
  private void initHelper(Context context, AttributeSet attrs, int defStyleAttr) {
    autofitHelper = AutofitHelper.create(this, attrs, defStyleAttr);
    autofitHelper.setOnResizeListener(this);
  }

  @Override public void setLines(int lines) {
    super.setLines(lines);
    if (autofitHelper != null) {
      autofitHelper.setMaxLines(lines);
    }
  }

  @Override public void setMaxLines(int maxlines) {
    super.setMaxLines(maxlines);
    if (autofitHelper != null) {
      autofitHelper.setMaxLines(maxlines);
    }
  }

  @Override public void setTextSize(int unit, float size) {
    super.setTextSize(unit, size);
    if (autofitHelper != null) {
      autofitHelper.setTextSize(unit, size);
    }
  }

  /**
   * Valid only once a constructor has run initHelper, since autofitHelper is null before that.
   */
  public float getMaxTextSize() {
    return autofitHelper.getMaxTextSize();
  }

  @Override
  public void onTextResize(float oldTextSize, float newTextSize) {
    float maxTextSize = getMaxTextSize();
    // Exact float comparison: only an old size equal to the maximum sets maxLines to
    // Integer.MAX_VALUE, which also reaches the helper through setMaxLines.
    if (maxTextSize == oldTextSize) {
      setMaxLines(Integer.MAX_VALUE);
    }
  }
}
