/*
 * Passes events from the phone verification widget to QueryProgressActi, which sends the requests
 * and updates its buttons.
 */
package com.evtanix.plat.kaihu.activity;

import android.widget.EditText;

import com.evtanix.plat.kaihu.component.PhoneVerLayout;

/**
 * Phone-verification events of QueryProgressActi: SMS code, picture code and typing.
 */
class QueryPhoneVerListener implements PhoneVerLayout.PhoneVerListener {
    final QueryProgressActi activity;

    QueryPhoneVerListener(QueryProgressActi activity) {
        this.activity = activity;
    }

    @Override
    public void clickGetAuthcode(String phone, String picCode, boolean isGetAgain) {
        // The activity takes the resend flag before the picture code.
        activity.requestAuthCode(phone, isGetAgain, picCode);
    }

    @Override
    public void clickGetImgCode() {
        activity.loadPicCode();
    }

    @Override
    public void editViewTextChanged(EditText et) {
        // Each keystroke checks again whether the next step can be enabled.
        activity.updateNextButton();
    }
}
