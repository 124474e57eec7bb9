/*
 * Holds three fixed tables of broker id strings, shared as constants with every implementing
 * class; QsIdUtil exposes two of them as lists. Ids are digit strings, some with a letter suffix
 * such as "n", "d" or "h". Code that compares by digits only treats "11" and "11n" as the same
 * broker. Every id in the secondary and extra tables also appears in the main table, and those two
 * tables share no id.
 */
package com.evtanix.plat.kaihu.sdk.manager;

/**
 * @title 券商id
 *
 */
public interface QsIdConstants {
    /**
     * Main table, kept in the order written; letter-suffixed variants are separate entries beside
     * their plain ids.
     */
    String[] qsIdsMain = new String[] {
                    "23",
                    "11",
                    "11n",
                    "12",
                    "339",
                    "89",
                    "36",
                    "131",
                    "123",
                    "100",
                    "99",
                    "340",
                    "13",
                    "186",
                    "322",
                    "75",
                    "26",
                    "13n",
                    "22",
                    "22n",
                    "85",
                    "349",
                    "25",
                    "65",
                    "158",
                    "96",
                    "41",
                    "327",
                    "57",
                    "29",
                    "51",
                    "33",
                    "25n",
                    "59",
                    "339n",
                    "340n",
                    "320",
                    "30",
                    "23n",
                    "33d",
                    "191",
                    "343",
                    "80",
                    "347",
                    "313",
                    "185",
                    "127",
                    "73",
                    "134",
                    "55",
                    "331",
                    "93",
                    "109",
                    "15",
                    "191n",
                    "195",
                    "39",
                    "61",
                    "110",
                    "90",
                    "59h",

    };

    /**
     * Secondary table of plain ids only; "41" is listed twice, so the list view built from it
     * holds that id twice, though contains checks are unaffected.
     */
    String[] qsIdsSecondary = new String[] {
                    "11",
                    "36",
                    "59",
                    "23",
                    "96",
                    "339",
                    "15",
                    "22",
                    "12",
                    "75",
                    "41",
                    "93",
                    "85",
                    "26",
                    "340",
                    "30",
                    "13",
                    "349",
                    "51",
                    "320",
                    "123",
                    "327",
                    "89",
                    "41",
                    "65",
                    "186",
                    "191",
                    "347",
                    "185",
                    "39",
                    "99",

    };

    /**
     * Extra table of six plain ids, none of them in the secondary table.
     */
    String[] qsIdsExtra = new String[] {
                    "100",
                    "73",
                    "80",
                    "322",
                    "109",
                    "110"

    };
}
