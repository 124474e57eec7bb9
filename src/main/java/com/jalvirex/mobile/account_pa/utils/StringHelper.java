package com.jalvirex.mobile.account_pa.utils;

public class StringHelper {
    /** True for null, "", blanks only, or the text "null". */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s.trim());
    }
}
