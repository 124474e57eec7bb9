/*
 * Checks whether a string is a real calendar date in yyyyMMdd form that starts with 19 or 20,
 * using one shared strict SimpleDateFormat.
 */
package com.evtanix.plat.kaihu.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateValidator {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    public static boolean isValidDate(String inDate) {
        dateFormat.setLenient(false);
        try {
            // A null argument throws NullPointerException here, since only ParseException is
            // caught; strings of another length or century return false without parsing.
            if ((inDate.startsWith("19") || inDate.startsWith("20")) && inDate.length() == 8) {
                // With lenient parsing off, impossible days such as a 30th of February throw here;
                // the position-based parse then confirms all eight characters were consumed.
                dateFormat.parse(inDate);
                ParsePosition pos = new ParsePosition(0);
                dateFormat.parse(inDate, pos);
                return pos.getIndex() == inDate.length();
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return false;
    }
}
