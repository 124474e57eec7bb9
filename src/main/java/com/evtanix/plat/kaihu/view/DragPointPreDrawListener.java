/*
 * Sets the drag view's background once, just before a draw pass while the view is shown. The
 * drawable's radius is half the view's larger side.
 */
package com.evtanix.plat.kaihu.view;

import android.view.ViewTreeObserver;

class DragPointPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final DragPointView dragView;

    DragPointPreDrawListener(DragPointView dragPointView) {
        dragView = dragPointView;
    }

    @Override
    public boolean onPreDraw() {
        if (!dragView.backgroundSet && dragView.isShown()) {
            // For example, a 40x24 view gives max 40 and a radius of 20.
            int max = dragView.getHeight() > dragView.getWidth() ? dragView.getHeight() : dragView.getWidth();
            dragView.setBackgroundDrawable(DragPointView.createBackground(max / 2, dragView.pointColor));
            dragView.backgroundSet = true;
            // Returning false cancels this draw pass, and backgroundSet stops the block from
            // running again, so the next pass draws with the new background.
            return false;
        }
        return true;
    }
}
