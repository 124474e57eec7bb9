package com.evtanix.plat.nethall.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the password rule hint under a box while the typed password is still short of 6
 * characters.
 */
class PwdStrengthWatcher implements TextWatcher {
    final TextView hintView;

    PwdStrengthWatcher(TextView hintView) {
        this.hintView = hintView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        hintView.setVisibility(s.length() > 0 && s.length() < 6 ? View.VISIBLE : View.GONE);
    }
}
