/*
 * Treats null, empty and whitespace-only strings as empty.
 */
package com.evtanix.android.pushservice.util;

public class TextUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
