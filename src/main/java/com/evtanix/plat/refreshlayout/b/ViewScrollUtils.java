package com.evtanix.plat.refreshlayout.b;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

/**
 * View Scroll Utils
 */
public class ViewScrollUtils {

    /**
     * Check if the progress view can scroll up:
     *
     * @param view The progress view
     * @return Whether the view can still scroll up
     */
    public static boolean canChildScrollUp(View view) {
        // A null view reports that it cannot scroll up.
        if (view == null)
            return false;
        // Before Android 4.0
        if (Build.VERSION.SDK_INT < 14) {
            // Below API 14, a list can scroll up if its first visible item is past position 0 or
            // its first child's top sits above the top padding. An empty list cannot scroll up.
            if (view instanceof AbsListView) {
                final AbsListView listView = (AbsListView) view;
                return listView.getChildCount() > 0 &&
                        (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0)
                                .getTop() < listView.getPaddingTop());

            } else {

                // A negative direction means up. A positive scroll offset also counts as room to
                // scroll up.
                return ViewCompat.canScrollVertically(view, -1) || view.getScrollY() > 0;
            }

            // Android 4.0 and later
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }

    }

    /**
     * Check if the progress view can scroll down:
     *
     * @param view The progress view
     * @return Whether the view can still scroll down
     */
    public static boolean canChildScrollDown(View view) {
        // Before Android 4.0
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0 &&
                        (
                                absListView.getLastVisiblePosition() < absListView.getChildCount() - 1
                                        ||
                                        absListView.getChildAt(absListView.getChildCount() - 1)
                                                .getBottom() > absListView.getPaddingBottom()
                        );
            } else {
                return ViewCompat.canScrollVertically(view, 1) || view.getScrollY() < 0;
            }
        } else {
            // A positive direction asks whether the view can still scroll down.
            return ViewCompat.canScrollVertically(view, 1);
        }
    }
}
