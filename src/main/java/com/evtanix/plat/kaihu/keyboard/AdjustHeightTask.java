package com.evtanix.plat.kaihu.keyboard;

import android.view.View;

/**
 * Resizes the content view so that it ends at the top of the keyboard; posted by {@link KeyboardLayoutChangeListener}.
 */
/*package*/ class AdjustHeightTask implements Runnable {
    final KeyboardLayoutChangeListener owner;
    final View view;  // the Activity's content view, which will be resized.

    /*package*/ AdjustHeightTask(KeyboardLayoutChangeListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        // Null after the controller's onDestroy.
        if (owner.mController.mKeyBoardRl == null) {
            return;
        }
        int[] kbLocation = new int[2];
        owner.mController.mKeyBoardRl.getLocationOnScreen(kbLocation);

        int[] contentLocation = new int[2];
        view.getLocationOnScreen(contentLocation);
        // Example: keyboard top at y=1500 and content top at y=200 give a height of 1300.
        int expectHeight = kbLocation[1] - contentLocation[1];
        // Layout is requested only on change, so repeated layout callbacks do not keep relaying
        // out.
        if (view.getLayoutParams().height != expectHeight) {
            view.getLayoutParams().height = expectHeight;
            view.requestLayout();
        }
    }
}
