package com.evtanix.plat.kaihu.component;

import android.app.Activity;

/**
 * The ChiNext (创业板) part of the open-account page under the names OpenAccountActi uses: it is
 * enabled once a contact field is filled, check() validates the contact person and phone, and
 * the checked value and text are that person's name and phone.
 */
public class AgreementChecker extends GemBoardLayout {

    public AgreementChecker(Activity activity) {
        super(activity);
    }

    public boolean isEnabled() {
        return isOpenChuangyeban();
    }

    public boolean check() {
        return checkContactInfo();
    }

    public String getCheckedValue() {
        return getName();
    }

    public String getCheckedText() {
        return getPhone();
    }
}
