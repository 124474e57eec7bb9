/*
 * Normalises broker ids and tests the current broker, which it reads through QsConfigUtil.
 * Normalising takes two steps in a fixed order: extractDigits drops every non-digit, then
 * stripQsSuffix removes one trailing "1000" to "1005". matchesQsId applies both steps before
 * comparing, so a stored "339n1002" counts as "339".
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.model.Qs;

import java.util.Arrays;
import java.util.List;

/**
 * @title 券商id相关工具函数
 *
 */

public abstract class QsIdUtil implements QsIdConstants {
    /**
     * Fixed-size views over the constant arrays, as Arrays.asList returns; add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> secondaryQsIdList = Arrays.asList(qsIdsSecondary);
    public static final List<String> extraQsIdList = Arrays.asList(qsIdsExtra);

    /**
     * 返回当前券商名称
     *
     * @return 当前券商的名称
     **/
    public static String getQsName(Context con) {
        Qs qs = QsConfigUtil.getCurrentQs(con);
        return qs.getName();
    }

    public static boolean isQs13(Context con) {
        String qsId = QsConfigUtil.getCurrentQsId(con);
        // Compares the raw stored id without normalising, against exactly "1313" and "13n"; a
        // plain "13" returns false.
        return "1313".equals(qsId) || "13n".equals(qsId);
    }

    public static boolean isQs331(Context con) {
        return matchesQsId(con, "331");
    }

    public static boolean isQs339(Context con) {
        return matchesQsId(con, "339");
    }

    public static boolean isQs59(Context con) {
        return matchesQsId(con, "59");
    }

    private static boolean matchesQsId(Context con, String xxQsId) {
        String qsId = QsConfigUtil.getCurrentQsId(con);
        qsId = extractDigits(qsId);
        // Digits are extracted first so that a suffix followed by letters is still found:
        // "3391000n" becomes "3391000" and then "339". A null id stays null through both steps,
        // and equals then returns false.
        qsId = stripQsSuffix(qsId);
        return xxQsId.equals(qsId);
    }

    /**
     * 去除券商id后缀
     */
    public static String stripQsSuffix(String qsId) {
        if (!TextUtils.isEmpty(qsId)) {
            // At most one suffix is removed, the first that matches: "10001000" becomes "1000",
            // and "1000" alone becomes "".
            String[] suffix = new String[] { "1000", "1001", "1002", "1003", "1004", "1005" };
            for (String s : suffix) {
                if (qsId.endsWith(s)) {
                    qsId = qsId.substring(0, qsId.length() - s.length());
                    return qsId;
                }
            }
        }
        return qsId;
    }

    /**
     * 从字符串中提取数字
     */
    public static String extractDigits(String qsId) {
        // Null or empty input is returned unchanged; an id with no digits, such as "n", becomes
        // "".
        if (!TextUtils.isEmpty(qsId)) {
            char[] chars = qsId.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (char c : chars) {
                if (c >= '0' && c <= '9') {
                    builder.append(c);
                }
            }
            qsId = builder.toString();
        }
        return qsId;
    }

}
