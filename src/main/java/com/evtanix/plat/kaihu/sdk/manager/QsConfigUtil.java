/*
 * Keeps the current broker (Qs) in ObjectCache and compares broker ids. getCurrentQs loads the
 * cached object and, when none is stored, creates and saves an empty Qs, so it never returns null.
 * The id getters build on it, using the digit extraction and suffix stripping inherited from
 * QsIdUtil.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.config.ObjectCache;
import com.evtanix.plat.kaihu.sdk.model.Qs;

public class QsConfigUtil extends QsIdUtil {

    public static void clearQsConfig(Context con) {
        // Removes the cached Qs; the next getCurrentQs then stores a fresh empty one.
        ObjectCache.clear(con, Qs.class);
    }

    /**
     * 判断两个券商是否相同
     * 
     * @param extractDigits
     * @param currentQsId
     * @return
     */
    public static boolean isSameQs(String extractDigits, String currentQsId) {
        // Null or empty on either side counts as different, even when both sides are empty.
        if (TextUtils.isEmpty(extractDigits) || TextUtils.isEmpty(currentQsId)) {
            return false;
        }
        // Only digits are compared, so "13n" and "13" match, but suffixes are not stripped here,
        // so "131000" and "13" differ.
        return extractDigits(extractDigits).equals(extractDigits(currentQsId));
    }

    /**
     * 返回当前券商
     *
     * @return 当前券商
     **/
    public static Qs getCurrentQs(Context con) {
        Qs qs = ObjectCache.load(con, Qs.class);
        if (qs == null) {
            qs = new Qs();
            saveQs(con, qs);
        }
        return qs;
    }

    /**
     * 返回当前券商id
     *
     * @return 当前券商id
     **/
    public static String getCurrentQsId(Context con) {
        Qs qs = getCurrentQs(con);
        return qs.getQsId();
    }

    /**
     * 返回当前券商id
     *
     * @return 当前券商id
     **/
    public static String getCurrentQsBaseId(Context con) {
        Qs qs = getCurrentQs(con);
        // Example: a stored "59h1001" becomes "591001" after extracting digits, then "59" after
        // stripping.
        return stripQsSuffix(extractDigits(qs.getQsId()));
    }

    public static void saveQs(Context con, Qs qs) {
        ObjectCache.save(con, qs);
    }
}
