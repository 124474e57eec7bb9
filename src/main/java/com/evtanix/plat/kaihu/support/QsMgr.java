/*
 * Persists the current BrokerInfo in ObjectCache and derives its id in several forms. getQs never
 * returns null: when the cache is empty it saves and returns a new BrokerInfo, so later loads find
 * an entry. getQsId prefers the open-API id when not in kaihu. getQsIdStripped and getQsIdInt keep
 * only the digits of the cached id and strip one trailing suffix.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.api.KaiHuOpenApiManager;
import com.evtanix.plat.kaihu.sdk.config.ObjectCache;
import com.evtanix.plat.kaihu.model.BrokerInfo;

public class QsMgr extends QsUtil
{
    public static void saveQs(Context context, BrokerInfo res)
    {
        ObjectCache.save(context, res);
    }

    /**
     * Compares only the digits, so "13n" and "13" are the same; an empty or null value on either
     * side gives false.
     */
    public static boolean isSameQs(String value1, String value2)
    {
        return !TextUtils.isEmpty(value1) && !TextUtils.isEmpty(value2)
                && (digitsOnly(value1).equals(digitsOnly(value2)));
    }
    
    public static void clearQs(Context context)
    {
        ObjectCache.clear(context, BrokerInfo.class);
    }

    public static BrokerInfo getQs(Context context)
    {
        BrokerInfo ret = ObjectCache.load(context, BrokerInfo.class);
        if (ret == null) {
            ret = new BrokerInfo();
            saveQs(context, ret); 

        }
        return ret;
    }
    
    public static String getQsId(Context context)
    {
        if (KaiHuOpenApiManager.getInstance().isNotInKaiHu()) {
            return KaiHuOpenApiManager.getInstance().getQsId();
        }
        return getQs(context).getBrokerId();
    }

    public static int getQsIdInt(Context context)
    {
        // For example, "231000" keeps the digits "231000", loses the suffix "1000" and parses as
        // 23. An empty id, or one that becomes empty such as "1000", fails to parse and leaves -1.
        String strId = getQsIdStripped(context);
        int ret = -1;
        try {
            ret = Integer.parseInt(strId);
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Always uses the cached broker id, even outside kaihu where getQsId uses the open API id.
     */
    public static String getQsIdStripped(Context context)
    {
        String qsId = getQs(context).getBrokerId();
        qsId = digitsOnly(qsId);
        return stripSuffix(qsId);
    }
}
