/*
 * Works out the Weibo character budget again after each edit and locks sharing once the budget
 * goes negative.
 */
package com.evtanix.plat.kaihu.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the 140-character budget (url plus text) shown; sharing is locked while it is overspent.
 */
class ShareTextWatcher implements TextWatcher {
    final SinaWeiboShareActi activity;

    ShareTextWatcher(SinaWeiboShareActi activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The url counts toward the same 140 limit. A 30-character url with 100 typed leaves 10.
        // With 115 typed it leaves -5 and disables sharing, while exactly 0 still allows sharing.
        activity.remainingChars = 140 - activity.url.length() - s.length();
        activity.countView.setText(String.valueOf(activity.remainingChars));
        if (activity.remainingChars < 0) {
            activity.shareButton.disable();
        } else {
            activity.shareButton.enable();
        }
    }
}
