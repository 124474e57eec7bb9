/*
 * SurfaceView that, once given an aspect ratio, measures itself to the largest size with that
 * ratio fitting inside the offered space; with no ratio set it takes the full offered size.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AutoFitSurfaceView extends SurfaceView {
  private int ratioWidth;
  private int ratioHeight;

  public AutoFitSurfaceView(Context context) {
    super(context);
  }

  public AutoFitSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setAspectRatio(int width, int height) {
    ratioWidth = width;
    ratioHeight = height;
    // requestLayout makes the new ratio apply on the next measure pass.
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // A zero in either part means no ratio and also keeps the divisions below from dividing by
    // zero.
    if (ratioWidth != 0 && ratioHeight != 0) {
      // Example: offered 1080x1920 with ratio 3:4, 1080 < 1920*3/4 = 1440, so the view becomes
      // 1080x1440; integer division rounds down.
      if (width < height * ratioWidth / ratioHeight) {
        setMeasuredDimension(width, width * ratioHeight / ratioWidth);
      } else {
        setMeasuredDimension(height * ratioWidth / ratioHeight, height);
      }

    } else {
      setMeasuredDimension(width, height);
    }
  }
}
