/*
 * Holds three fixed arrays of string ids, which QsUtil inherits; entries may carry a letter suffix
 * such as "11n" or "33d", which QsUtil.digitsOnly would reduce to their digits. QsUtil wraps only
 * the secondary and tertiary arrays as lists. secondaryQsIds lists "41" twice, which leaves
 * contains checks unaffected.
 */
package com.evtanix.plat.kaihu.support;

public interface QsIdLists
{
    public static final String[] primaryQsIds = {"23", "11", "11n", "12", "339", "89", "36",
        "131", "123", "100", "99", "340", "13", "186", "322", "75", "26", "13n", "22", "22n",
        "85", "349", "25", "65", "158", "96", "41", "327", "57", "29", "51", "33", "25n", "59",
        "339n", "340n", "320", "30", "23n", "33d", "191", "343", "80", "347", "313", "185", "127",
        "73", "134", "55", "331", "93", "109", "15", "191n", "195", "39", "61", "110", "90", "59h"};

    public static final String[] secondaryQsIds = {"11", "36", "59", "23", "96",
        "339", "15", "22", "12", "75", "41", "93", "85", "26", "340", "30", "13", "349", "51", "320", "123",
        "327", "89", "41", "65", "186", "191", "347", "185", "39", "99"};

    public static final String[] tertiaryQsIds = {"100", "73", "80", "322",
        "109", "110"};
}
