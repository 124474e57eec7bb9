/*
 * Close-button listener for the prompt dialog built by PromptImageLoadCallback; a click only
 * dismisses that dialog, and the owner reference is not read here.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Dialog;
import android.view.View;

class PromptCloseClickListener implements View.OnClickListener {
    final PromptImageLoadCallback owner;
    final Dialog dialog;

    PromptCloseClickListener(PromptImageLoadCallback pilc, Dialog dialog) {
        owner = pilc;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
