/*
 * Hides a view with INVISIBLE, which keeps its layout space, when its right edge (threshold) lies
 * past the right content edge of the owner's parent view. Otherwise it shows the view.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;

class ViewVisibilityTask implements Runnable {
    final int threshold; //view的右边界位置
    final View view;
    final ImageLayoutListener owner;

    ViewVisibilityTask(ImageLayoutListener owner, int threshold, View view) {
        this.owner = owner;
        this.threshold = threshold;
        this.view = view;
    }

    @Override
    public void run() {
        int containerRight = owner.parentView.getWidth() - owner.parentView.getPaddingRight(); //父view的右边界
        // For example, parent width 500 with right padding 20 gives 480: a threshold of 481 hides
        // the view, and 480 shows it.
        if (threshold > containerRight) { //右边界超出父view范围
            this.view.setVisibility(View.INVISIBLE);
        } else { //显示在父view范围内
            this.view.setVisibility(View.VISIBLE);
        }
    }
}
