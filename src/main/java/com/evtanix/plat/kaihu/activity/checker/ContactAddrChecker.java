/*
 * Validates the contact address the same way, failing with the contact-address toast and false.
 */
package com.evtanix.plat.kaihu.activity.checker;

import android.content.Context;

import com.evtanix.plat.kaihu.R;

/**
 * 联系地址校验：不能为空，至少8个字。
 */
public class ContactAddrChecker extends FieldChecker {

    public ContactAddrChecker(Context context) {
        super(context);
    }

    public boolean check(String address) {
        // Outer spaces are trimmed before counting, so "  abcdefg  " (seven characters) fails.
        if (isEmpty(address) || address.trim().length() < 8) {
            return fail(R.string.info_confirm_error_contact_addr);
        }
        return true;
    }
}
