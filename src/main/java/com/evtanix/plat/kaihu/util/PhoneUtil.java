package com.evtanix.plat.kaihu.util;

/**
 * The mobile-number rule (IdCardUtil.isMobileNumber) under the name the history page uses.
 */
public class PhoneUtil {

    public static boolean isValidPhone(String phone) {
        return IdCardUtil.isMobileNumber(phone);
    }
}
