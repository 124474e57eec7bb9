package com.evtanix.plat.kaihu.util;

import java.util.Arrays;

/**
 * An 18-character resident ID number: 17 digits starting with a known region code (IdCardUtil's
 * table), then the check character given by IdCardUtil's weights (x accepted for X).
 */
public class IdCardValidator {

    public static boolean isValid(String idNo) {
        if (idNo == null || idNo.length() != 18) {
            return false;
        }
        if (!Arrays.asList(IdCardUtil.regionCodes).contains(idNo.substring(0, 2))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = idNo.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * IdCardUtil.checkWeights[i];
        }
        return IdCardUtil.checkChars[sum % 11].equalsIgnoreCase(idNo.substring(17));
    }
}
