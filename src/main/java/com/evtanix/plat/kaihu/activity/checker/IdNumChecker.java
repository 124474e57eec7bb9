/*
 * Checks an 18-character ID number by format and then by its check character, toasting a specific
 * error for a blank value and a general one otherwise.
 */
package com.evtanix.plat.kaihu.activity.checker;

import android.content.Context;

import com.evtanix.plat.kaihu.util.IdCardUtil;
import com.evtanix.plat.kaihu.R;

/**
 * 身份证号校验：18位，前17位数字，末位为加权校验码（0-9或X）。
 */
public class IdNumChecker extends FieldChecker {

    public IdNumChecker(Context context) {
        super(context);
    }

    public boolean check(String idNum) {
        if (isEmpty(idNum)) {
            return fail(R.string.info_confirm_error_no_id_num);
        }
        // Upper-casing lets a lower-case x end the number.
        String id = idNum.toUpperCase();
        if (!id.matches("\\d{17}[0-9X]")) {
            return fail(R.string.info_confirm_error_id_num);
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * IdCardUtil.checkWeights[i];
        }
        // Each of the first 17 digits is multiplied by its IdCardUtil weight; the sum modulo 11
        // picks the expected last character from checkChars.
        if (!IdCardUtil.checkChars[sum % 11].equals(id.substring(17))) {
            return fail(R.string.info_confirm_error_id_num);
        }
        return true;
    }
}
