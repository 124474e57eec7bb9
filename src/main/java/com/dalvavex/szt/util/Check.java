package com.dalvavex.szt.util;

/**
 * Input checks.
 */
public class Check {

    /**
     * True when str is one or more ASCII digits.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
