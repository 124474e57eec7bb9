/*
 * Saves, clears and loads the current Qs model through ObjectCache, and derives normalized forms
 * of its id using the QsChecker helpers. getQs never returns null: when the cache is empty it
 * saves a new default Qs and returns that.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.common.ObjectCache;
import com.evtanix.plat.kaihu.model.Qs;

public class QsManager extends QsChecker {
    public static String getCleanQsId(Context context) {
        return stripVersionSuffix(stripNonDigits(getQs(context).getQsId()));
    }

    public static void saveQs(Context context, Qs qs) {
        ObjectCache.save(context, qs);
    }

    public static void clearQs(Context context) {
        ObjectCache.clear(context, Qs.class);
    }

    public static Qs getQs(Context context) {
        Qs qs = ObjectCache.load(context, Qs.class);
        if (qs == null) {
            qs = new Qs();
            saveQs(context, qs);
        }

        return qs;
    }

    public static String getQsId(Context context) {
        return getQs(context).getQsId();
    }

    /**
     * Returns -1 when the normalized id is null, empty or not a valid int. For example, 59h
     * normalizes to 59, while an id with no digits becomes empty and gives -1.
     */
    public static int getQsIdAsInt(Context context) {
        int result = -1;
        String qsid = getCleanQsId(context);
        try {
            result = Integer.parseInt(qsid);
        } catch (Exception e) {
            result = -1;
        }

        return result;
    }

    /**
     * Drops only non-digit characters and keeps version suffixes, so 11n equals 11 but 111000 does
     * not. A null or empty argument on either side gives false.
     */
    public static boolean qsIdsEqual(String qsid1, String qsid2) {
        if (!TextUtils.isEmpty(qsid1) && !TextUtils.isEmpty(qsid2)) {
            qsid1 = QsChecker.stripNonDigits(qsid1);
            qsid2 = QsChecker.stripNonDigits(qsid2);
            return qsid1.equals(qsid2);
        } else {
            return false;
        }
    }
}
