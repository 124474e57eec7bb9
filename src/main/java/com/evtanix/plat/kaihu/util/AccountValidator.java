package com.evtanix.plat.kaihu.util;

/**
 * CardNumberValidator under the name the khstep pages and components use.
 */
public class AccountValidator extends CardNumberValidator {

    public static boolean isPhoneValid(String phone) {
        return isValidPhone(phone);
    }
}
