/*
 * Answers whether a view's content can still scroll further down or up, so a pull-to-refresh
 * layout can tell whether a drag belongs to the content. From API level 14 both checks use
 * ViewCompat.canScrollVertically; older levels fall back to manual list-position or scroll-offset
 * tests.
 */
package com.evtanix.plat.kaihu.sdk.refreshlayout.util;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

/**
 * Scroll state checker
 */
public class ScrollChecker {
    /**
     * Direction 1 asks about content below the viewport. On older list views the result is true
     * when children exist and either the last visible position is under childCount - 1 or the last
     * child ends beyond the bottom padding.
     */
    public static boolean canScrollDown(View target) {
        if (Build.VERSION.SDK_INT < 14){
            if (target instanceof AbsListView){
                final AbsListView absListView = (AbsListView) target;
                return absListView.getChildCount() > 0
                        && (absListView.getLastVisiblePosition() < absListView
                        .getChildCount() - 1 || absListView.getChildAt(absListView.getChildCount() - 1)
                        .getBottom() > absListView.getPaddingBottom());
            }else {
                return ViewCompat.canScrollVertically(target, 1 ) || target.getScrollY() < 0;
            }
        }
        return  ViewCompat.canScrollVertically(target, 1);
    }

    public static boolean canScrollUp(View target) {
        boolean canScroll = false;
        // A null target returns false instead of throwing.
        if (target == null) {
            return canScroll;
        }
        if (Build.VERSION.SDK_INT < 14){//14 Build.VERSION_CODES.ICE_CREAM_SANDWICH
            if (target instanceof AbsListView){
                final AbsListView absListView = (AbsListView) target;
                // Example: first visible position 0, first child top 0 and top padding 8 give 0 <
                // 8, so true, since the first row sits above the padding.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            }
            else {
                return ViewCompat.canScrollVertically(target, -1) || target.getScrollY() > 0;
            }
        }
        return  ViewCompat.canScrollVertically(target, -1);
    }
}
