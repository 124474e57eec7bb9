/*
 * Reports whether a view's content can still scroll up or down. On API 14 and later this is
 * ViewCompat's vertical scroll check; below that, lists and other views get their own tests. Both
 * methods are stateless statics.
 */
package com.evtanix.plat.refreshlayout.util;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

public class ScrollUtil {
  /**
   * A null view counts as unable to scroll up.
   */
  public static boolean canScrollUp(View view) {

    if (view == null) {
      return false;
    }
    if (android.os.Build.VERSION.SDK_INT < 14) {
      if (view instanceof AbsListView) {
        final AbsListView absListView = (AbsListView) view;
        // The list can scroll up if rows above the first visible one exist, or if the first
        // child's top is above the top padding. For example, first position 0 with top 5 and
        // padding 10 gives true.
        return absListView.getChildCount() > 0
            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
            .getTop() < absListView.getPaddingTop());
      } else {
        // Other views also count when scrollY is above 0.
        return ViewCompat.canScrollVertically(view, -1) || view.getScrollY() > 0;
      }
    } else {
      // Direction -1 asks about scrolling toward the top.
      return ViewCompat.canScrollVertically(view, -1);
    }
  }

  public static boolean canScrollDown(View view) {
    if (Build.VERSION.SDK_INT < 14) {
      if (view instanceof AbsListView) {
        final AbsListView absListView = (AbsListView) view;
        return absListView.getChildCount() > 0
            && (absListView.getLastVisiblePosition() < absListView
            .getChildCount() - 1
            || absListView
            .getChildAt(
                absListView
                    .getChildCount() - 1)
            .getBottom() > absListView
            .getPaddingBottom());
      } else {
        return ViewCompat.canScrollVertically(view, 1)
            || view.getScrollY() < 0;
      }
    } else {
      // Direction 1 asks about scrolling toward the bottom.
      return ViewCompat.canScrollVertically(view, 1);
    }
  }
}
