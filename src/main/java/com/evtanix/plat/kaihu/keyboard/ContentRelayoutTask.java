package com.evtanix.plat.kaihu.keyboard;

import android.view.View;
import android.view.ViewGroup;

/**
 * Resets the content view's height after the keyboard is dismissed.
 */
/*package*/ class ContentRelayoutTask implements Runnable {
    final KeyboardDismissListener owner;
    final View view;  // the Activity's content view, which will be reset to fill-parent layout.

    /*package*/ ContentRelayoutTask(KeyboardDismissListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        // 键盘关闭时，恢复为填充父视图
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Undoes the fixed height set by AdjustHeightTask.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.requestLayout();
    }
}
