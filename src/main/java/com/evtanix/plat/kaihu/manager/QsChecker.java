/*
 * Static checks that compare the current broker id, read from the Qs that QsManager caches,
 * against fixed ids. Most checks normalize the stored id first: non-digit characters are removed,
 * then one trailing suffix from 1000 to 1005 is cut, and the result must equal the target exactly.
 * So 11n and 111000 both count as 11. isQs1313OrThirteenN and isInSpecialGroup compare the raw id
 * instead, so letter suffixes matter there.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public abstract class QsChecker implements QsCodeTable {
    /**
     * Arrays.asList gives fixed-size views that write through to the interface arrays; add or
     * remove throws, and set changes the array itself.
     */
    public static final List<String> specialQsIdList = Arrays.asList(specialQsIds);
    public static final List<String> cainQsIdList = Arrays.asList(cainQsIds);

    /**
     * The literal goes on the left, so a null stored id, which both strip helpers pass through
     * unchanged, gives false instead of throwing.
     */
    private static boolean matchesQsId(Context context, String qsId) {
        return qsId.equals(stripVersionSuffix(stripNonDigits(QsManager.getQsId(context))));
    }

    public static boolean isQs11(Context context) {
        return matchesQsId(context, "11");
    }

    /**
     * Ignores the id entirely and asks the stored Qs model.
     */
    public static boolean isCaiRenHui2(Context context) {
        return QsManager.getQs(context).isCaiRenHui();
    }

    public static boolean isQs15(Context context) {
        return matchesQsId(context, "15");
    }

    public static boolean isQs75(Context context) {
        return matchesQsId(context, "75");
    }

    public static boolean isQs55(Context context) {
        return matchesQsId(context, "55");
    }

    public static boolean isQs30(Context context) {
        return matchesQsId(context, "30");
    }

    public static boolean isQs331(Context context) {
        return matchesQsId(context, "331");
    }

    public static boolean isQs110(Context context) {
        return matchesQsId(context, "110");
    }

    public static boolean isQs191(Context context) {
        return matchesQsId(context, "191");
    }

    public static boolean isQs195(Context context) {
        return matchesQsId(context, "195");
    }

    public static boolean isQs185(Context context) {
        return matchesQsId(context, "185");
    }

    public static boolean isQs51(Context context) {
        return matchesQsId(context, "51");
    }

    public static boolean isQs59(Context context) {
        return matchesQsId(context, "59");
    }

    public static boolean isQs327(Context context) {
        return matchesQsId(context, "327");
    }

    public static boolean isQs343(Context context) {
        return matchesQsId(context, "343");
    }

    public static boolean isQs99(Context context) {
        return matchesQsId(context, "99");
    }

    /**
     * Compares the raw stored id, so 13n and 1313 match but 13 or 131000 do not.
     */
    public static boolean isQs1313OrThirteenN(Context context) {
        String qsId = QsManager.getQsId(context);
        return "1313".equals(qsId) || "13n".equals(qsId);
    }

    public static boolean isQs90(Context context) {
        return matchesQsId(context, "90");
    }

    public static boolean isQs339(Context context) {
        return matchesQsId(context, "339");
    }

    public static boolean isQs89(Context context) {
        return matchesQsId(context, "89");
    }

    /**
     * Raw comparison as well: 11 and 11n match, 339n matches while 339 does not, and a suffixed
     * form such as 111000 does not match.
     */
    public static boolean isInSpecialGroup(Context context) {
        String qsid2 = QsManager.getQsId(context);
        return "41".equals(qsid2)
                || "25n".equals(qsid2)
                || "340n".equals(qsid2)
                || "339n".equals(qsid2)
                || "23n".equals(qsid2)
                || "22n".equals(qsid2)
                || "11".equals(qsid2)
                || "11n".equals(qsid2);
    }

    /**
     * Keeps only ASCII digits, in their original order. Null and empty input come back unchanged,
     * so the result can be null. Examples: 25n gives 25, 33d gives 33, and n alone gives an empty
     * string.
     */
    public static String stripNonDigits(String qsid) {
        if (!TextUtils.isEmpty(qsid)) {
            StringBuilder sb = new StringBuilder();
            for (char c : qsid.toCharArray()) {
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
            qsid = sb.toString();
        }

        return qsid;
    }

    /**
     * Only the first matching suffix is handled, and only at the tail: "10001000" gives "1000".
     */
    public static String stripVersionSuffix(String qsid) {
        // Null and empty pass through unchanged. A suffix that is the whole string leaves an empty
        // string: 1000 gives empty.
        if (!TextUtils.isEmpty(qsid)) {
            String[] versionSuffixes = { "1000", "1001", "1002", "1003", "1004", "1005" };
            for (String suffix : versionSuffixes) {
                if (qsid.endsWith(suffix)) {
                    qsid = qsid.substring(0, qsid.length() - suffix.length());
                    break;
                }
            }
        }

        return qsid;
    }

    /**
     * Goes through QsManager.getQs, so if nothing is cached a default Qs is created and saved
     * first.
     */
    public static String getQsName(Context context) {
        return QsManager.getQs(context).getName();
    }
}
