/*
 * Image click listener for the prompt dialog: when the resource has a jump URL, it is parsed with
 * Jump.fromUrl and performed on the owner's activity via AppUtils.performJump. The dialog is
 * dismissed either way.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.kaihu.jump.Jump;

class PromptJumpClickListener implements View.OnClickListener {
    final PromptImageLoadCallback owner;
    final Dialog dialog;

    PromptJumpClickListener(PromptImageLoadCallback pilc, Dialog dialog) {
        owner = pilc;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(owner.resource.getJumpUrl())) {
            Jump jump = Jump.fromUrl(owner.resource.getJumpUrl());
            AppUtils.performJump(owner.activity, jump);
        }
        dialog.dismiss();
    }
}
