/* Stand-in for the AnyChat SDK's converter helpers (vendor code, not served). */
package com.soltetra.anychat.util;

public class AnyChatConverterUtils {
    public static Integer toInt(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float toFloat(int value) {
        return (float) value;
    }
}
