/*
 * Shows or hides the nickname box's clear icon based on the text length after every edit.
 */
package com.evtanix.plat.kaihu.activity.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the clear icon while the nickname box holds text.
 */
class ClearIconWatcher implements TextWatcher {
    final EditNicknameActi activity;
    final ImageView clearIcon;

    ClearIconWatcher(EditNicknameActi activity, ImageView clearIcon) {
        this.activity = activity;
        this.clearIcon = clearIcon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // GONE rather than INVISIBLE, so an empty box gives the icon's space back. One character
        // is enough to show the icon, and deleting the last one hides it.
        clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
