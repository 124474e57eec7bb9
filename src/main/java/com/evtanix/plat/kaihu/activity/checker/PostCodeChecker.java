/*
 * Accepts a postcode of exactly six digits once outer spaces are trimmed; five or seven digits, or
 * letters, fail with the postcode toast.
 */
package com.evtanix.plat.kaihu.activity.checker;

import android.content.Context;

import com.evtanix.plat.kaihu.R;

/**
 * 邮编校验：6位数字。
 */
public class PostCodeChecker extends FieldChecker {

    public PostCodeChecker(Context context) {
        super(context);
    }

    public boolean check(String postCode) {
        if (isEmpty(postCode) || !postCode.trim().matches("\\d{6}")) {
            return fail(R.string.info_confirm_error_post_code);
        }
        return true;
    }
}
