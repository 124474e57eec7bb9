package com.evtanix.plat.kaihu.util;

/**
 * Input checks of the phone and bank-binding pages: a phone number is IdCardUtil's mobile rule,
 * a bank card number is 12 to 19 digits whose last digit is its Luhn check digit.
 */
public class CardNumberValidator {

    public static boolean isPhoneNumber(String phone) {
        return IdCardUtil.isMobileNumber(phone);
    }

    public static boolean isValidPhone(String phone) {
        return IdCardUtil.isMobileNumber(phone);
    }

    public static boolean isValidBankCard(String cardNo) {
        if (cardNo == null || cardNo.length() < 12 || cardNo.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            char c = cardNo.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public static boolean isValid(String cardNo) {
        return isValidBankCard(cardNo);
    }
}
