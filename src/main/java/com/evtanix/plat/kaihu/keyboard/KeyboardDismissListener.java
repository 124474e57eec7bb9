package com.evtanix.plat.kaihu.keyboard;

import android.content.DialogInterface;
import android.view.View;

/**
 * Dismiss listener of the keyboard dialog.
 *  owner: {@link DialogKeyboardController}
 */
/*package*/ class KeyboardDismissListener implements DialogInterface.OnDismissListener {
    final DialogKeyboardController keyboard;

    /*package*/ KeyboardDismissListener(DialogKeyboardController keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 键盘关闭时，将 Activity 的 content view 的高度恢复为填充父视图
        View contentView = keyboard.getActiContentView();
        // No content view found means there is nothing to reset.
        if (contentView == null) {
            return;
        }

        // Posted so the reset runs after the dismiss callback returns.
        contentView.post(new ContentRelayoutTask(this, contentView));
    }
}
