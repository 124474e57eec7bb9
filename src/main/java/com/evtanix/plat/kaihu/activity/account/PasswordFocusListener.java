/*
 * Reports an event through LoginActi each time the password box gains focus. Losing focus reports
 * nothing, and gaining focus again reports once more.
 */
package com.evtanix.plat.kaihu.activity.account;

import android.view.View;

/**
 * Records a tap into the password box.
 */
class PasswordFocusListener implements View.OnFocusChangeListener {
    final LoginActi activity;

    PasswordFocusListener(LoginActi activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.onEventWithNothing("g_click_login_mm");
        }
    }
}
