/*
 * Validates the issuing authority, failing with a toast when it has fewer than two characters
 * after trimming, such as one character padded with spaces.
 */
package com.evtanix.plat.kaihu.activity.checker;

import android.content.Context;

import com.evtanix.plat.kaihu.R;

/**
 * 签发机关校验：不能为空，至少2个字。
 */
public class IdFromChecker extends FieldChecker {

    public IdFromChecker(Context context) {
        super(context);
    }

    public boolean check(String idFrom) {
        if (isEmpty(idFrom) || idFrom.trim().length() < 2) {
            return fail(R.string.info_confirm_error_id_from);
        }
        return true;
    }
}
