/*
 * Static checks for which broker id is current. isQsId takes the id from QsMgr.getQsId (the
 * open-API id outside kaihu, the cached one otherwise), keeps its digits, strips one trailing
 * suffix and compares the result exactly with the given id. So "11n" and "111000" both count as
 * "11". isQs1313 is the exception: it compares the raw id with "1313" or "13n".
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.api.KaiHuOpenApiManager;

import java.util.Arrays;
import java.util.List;

/**
 * 此代码模块实现QsUtil功能，此类主要用于判断券商的简单方法
 */
public abstract class QsUtil implements QsIdLists {
    /**
     * Arrays.asList gives fixed-size lists backed by the constant arrays and meant for contains
     * checks; primaryQsIds has no list form here.
     */
    public static final List<String> tertiaryQsList = Arrays.asList(tertiaryQsIds);
    public static final List<String> secondaryQsList = Arrays.asList(secondaryQsIds);

    public static String getQsName(Context context) {
        if (KaiHuOpenApiManager.getInstance().isNotInKaiHu()) {
            return KaiHuOpenApiManager.getInstance().getQsName();
        }
        return QsMgr.getQs(context).getBrokerName();
    }
    
    public static String stripSuffix(String qsId)
    {
        if (!TextUtils.isEmpty(qsId)) {
            // These suffixes all have four digits and differ in their last digit, so at most one
            // can match; for example, "3391005" becomes "339".
            String[] suffixes = {"1000", "1001", "1002", "1003", "1004", "1005"};
            for (String suffix : suffixes) {
                if (qsId.endsWith(suffix)) {
                    // Only the trailing occurrence of the suffix is removed.
                    qsId = qsId.substring(0, qsId.length() - suffix.length());
                    break;
                }
            }
        }
        return qsId;
    }

    private static boolean isQsId(Context context, String qsId)
    {
        // A null id from getQsId passes through both helpers unchanged, and equals(null) returns
        // false, so the check is simply false.
        return qsId.equals(stripSuffix(digitsOnly(QsMgr.getQsId(context))));
    }

    public static String digitsOnly(String input)
    {
        // Null or empty input is returned as given; otherwise every non-digit is dropped, so "33d"
        // becomes "33" and "n" becomes an empty string.
        if( !TextUtils.isEmpty(input) ) {
            StringBuilder digitsOnly = new StringBuilder();
            char c;
            char [] chars = input.toCharArray();

            for (int i = 0, len = chars.length; i < len; i++) {
                c = chars[i];
                if (c >= '0' && c <= '9') {
                    digitsOnly.append(c);
                }
            }

            input = digitsOnly.toString();
        }

        return input;
    }


    public static boolean isQs11(Context context)
    {
        return isQsId(context, "11");
    }
    
    /**
     * Always reads the cached BrokerInfo, even when getQsId would return the open-API id.
     */
    public static boolean hasQsFlag(Context context)
    {
        return QsMgr.getQs(context).isBelongServer();
    }


    public static boolean isQs15(Context context)
    {
        return isQsId(context, "15");
    }

    public static boolean isQs55(Context context)
    {
        return isQsId(context, "55");
    }
    
    public static boolean isQs30(Context context)
    {
        return isQsId(context, "30");
    }
    
    public static boolean isQs331(Context context)
    {
        return isQsId(context, "331");
    }
    
    public static boolean isQs110(Context context)
    {
        return isQsId(context, "110");
    }
    
    public static boolean isQs191(Context context)
    {
        return isQsId(context, "191");
    }
    
    public static boolean isQs195(Context context)
    {
        return isQsId(context, "195");
    }
    
    public static boolean isQs185(Context context)
    {
        return isQsId(context, "185");
    }
    
    public static boolean isQs51(Context context)
    {
        return isQsId(context, "51");
    }
    
    public static boolean isQs59(Context context)
    {
        return isQsId(context, "59");
    }
    
    public static boolean isQs343(Context context)
    {
        return isQsId(context, "343");
    }

    public static boolean isQs1313(Context context)
    {
        String qsId = QsMgr.getQsId(context);
        // No digit filtering or suffix stripping here, so "13" or "131000" do not match.
        return "1313".equals(qsId) || "13n".equals(qsId);
    }
    
    public static boolean isQs339(Context context)
    {
        return isQsId(context, "339");
    }
}
