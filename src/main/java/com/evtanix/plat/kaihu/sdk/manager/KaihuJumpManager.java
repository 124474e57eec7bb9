/*
 * Copies an incoming intent's string extras into a new intent for MainActi and starts that
 * activity. jumpKhPlugin calls buildMainIntent, which copies a fixed list of keys through
 * safeGetExtra and then passes the intent and a map to putModelExtras. Each key is copied under
 * the same name, and a key that is missing becomes a null extra.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.activity.MainActi;
import com.evtanix.plat.kaihu.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 功能描述: 跳转管理
 */
public class KaihuJumpManager {

    /**
     * Keys are case-sensitive, so QsID here and qsId in the tgId block are separate extras.
     */
    private static Intent buildMainIntent(Context ctx, Intent dlIntent) {
        Intent intent = new Intent(ctx, MainActi.class);
        Map<String, String> extraModel = new HashMap<>();
        intent.putExtra("action", safeGetExtra(dlIntent, "action"));
        intent.putExtra("webid", safeGetExtra(dlIntent, "webid"));
        intent.putExtra("userid", safeGetExtra(dlIntent, "userid"));
        intent.putExtra("packagename", safeGetExtra(dlIntent, "packagename"));
        intent.putExtra("packver", safeGetExtra(dlIntent, "packver"));
        intent.putExtra("platform", safeGetExtra(dlIntent, "platform"));
        intent.putExtra("tjid", safeGetExtra(dlIntent, "tjid"));
        intent.putExtra("ts", safeGetExtra(dlIntent, "ts"));
        intent.putExtra("from_resourceid", safeGetExtra(dlIntent, "from_resourceid"));
        intent.putExtra("from_object", safeGetExtra(dlIntent, "from_object"));
        intent.putExtra("username", safeGetExtra(dlIntent, "username"));
        intent.putExtra("channel", safeGetExtra(dlIntent, "channel"));
        intent.putExtra("appKey", safeGetExtra(dlIntent, "appKey"));
        intent.putExtra("enter_sign", safeGetExtra(dlIntent, "enter_sign"));
        intent.putExtra("activity_sign", safeGetExtra(dlIntent, "activity_sign"));
        intent.putExtra("phoneAccessToken", safeGetExtra(dlIntent, "phoneAccessToken"));
        intent.putExtra("khToken", safeGetExtra(dlIntent, "khToken"));
        intent.putExtra("phoneAscode", safeGetExtra(dlIntent, "phoneAscode"));
        intent.putExtra("QsID", safeGetExtra(dlIntent, "QsID"));
        intent.putExtra("activity_kh", safeGetExtra(dlIntent, "activity_kh"));
        intent.putExtra("qs_extra_data", safeGetExtra(dlIntent, "qs_extra_data"));

        // The five keys below are copied only when tgId is non-empty; otherwise none of them are
        // set, even if qsId or sourceId are present.
        if (!TextUtils.isEmpty(safeGetExtra(dlIntent, "tgId"))) {
            intent.putExtra("qsId", safeGetExtra(dlIntent, "qsId"));
            intent.putExtra("sourceId", safeGetExtra(dlIntent, "sourceId"));
            intent.putExtra("tgId", safeGetExtra(dlIntent, "tgId"));
            intent.putExtra("tgName", safeGetExtra(dlIntent, "tgName"));
            intent.putExtra("tgYybId", safeGetExtra(dlIntent, "tgYybId"));
        }

        KaihuJumpManager.putModelExtras(intent, extraModel);
        return intent;
    }

    /**
     * Any exception, including the NullPointerException from a null dlIntent, yields null, so a
     * null intent produces a MainActi intent whose copied extras are all null.
     */
    private static String safeGetExtra(Intent dlIntent, String key) {
        try {
            return dlIntent.getStringExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void jumpKhPlugin(Context ctx, Intent dlIntent) {
        Logger.log("KaihuJumpMgr", "jumpKhPlugin");
        // With a null context nothing is started and no error is raised.
        if (ctx != null) {
            ctx.startActivity(buildMainIntent(ctx, dlIntent));
        }
    }


    /**
     * 将Map中的数据放入intent的extra
     *
     * @param intent    意图
     * @param extraMap 数据Map
     */
    public static void putModelExtras(Intent intent, Map<String, String> extraMap) {
        // Does nothing when the intent or map is null or the map is empty; a key already present
        // in the intent has its value replaced.
        if (intent != null && extraMap != null && !extraMap.isEmpty()) {
            Set<String> sets = extraMap.keySet();
            for (String key : sets) {
                intent.putExtra(key, extraMap.get(key));
            }
        }
    }

}
