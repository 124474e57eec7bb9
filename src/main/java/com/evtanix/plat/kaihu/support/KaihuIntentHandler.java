/*
 * Handles account-opening intents. handleIntent copies the phone, action, code and qsid extras
 * into fields and logs them with the code masked. The three query actions report a fixed failure
 * result, code "4", to the Bull plugin bridge. The change_kaihu_info action shows a "feature
 * removed" toast. Both paths reset the fields and close all activities; any other action leaves
 * the fields set and does nothing more. The context is held only while handleIntent runs.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtanix.bull.plugininterface.BullKaihuBackToWeituo;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.bullbridge.BullPluginLoader;
import com.evtanix.plat.kaihu.input.Clickable;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理开户相关的 Intent 请求
 */
public class KaihuIntentHandler {

    private String authCode;

    private String qsId;

    private String phone;

    private String action;

    private Context context;

    private static KaihuIntentHandler instance;

    private List<Integer> pendingCodes = new ArrayList<>();

    private KaihuIntentHandler() {
    }

    public static KaihuIntentHandler getInstance() {
        if (instance == null) {
            instance = new KaihuIntentHandler();
        }
        return instance;
    }

    /**
     * Relies on the context set by handleIntent, which is its only caller.
     */
    private void handleFeatureRemoved() {
        ToastUtil.showText(context, "功能已经移除");
        reset();
        BaseActivity.exitAll(context);
        context = null;
    }

    public void reset() {
        phone = null;
        action = null;
        authCode = null;
        qsId = null;
    }

    /**
     * The three values are sent under the keys result, zjzh and failinfo. When no plugin bridge is
     * returned, nothing is reported, but the fields are still reset and all activities still exit.
     */
    private void notifyQueryResult(String result, String zjzh, String failInfo) {
        BullKaihuBackToWeituo kaihuBack = BullPluginLoader.getKaihuBackWeituo(context);
        if (kaihuBack != null) {
            Map<String, String> params = new HashMap<String, String>(3);
            params.put("result", result);
            params.put("zjzh", zjzh);
            params.put("failinfo", failInfo);
            kaihuBack.notifyQueryKaihuResult(params);
        }
        reset();
        BaseActivity.exitAll(context);
        this.context = null;
    }

    public void handleIntent(Clickable target, Intent paramIntent,
            Context ctx) {
        String desPhone;
        // Held only while this call runs; cleared before it returns.
        this.context = ctx;
        desPhone = paramIntent.getStringExtra("phone");
        phone = desPhone;
        action = paramIntent.getStringExtra("action");
        authCode = paramIntent.getStringExtra("code");
        qsId = paramIntent.getStringExtra("qsid");
        // The code is masked as *** in the log, and null is logged as null.
        BuryPointOverlay.getInstance().appendLog
                (Log.DEBUG,
                        "mPhone = " + desPhone + " mAction = " + action +
                                " mAuthCode = " + (authCode == null ? null : "***") + " mQsId = " + qsId);
        // The action can equal only one value, so at most one of the two branches below runs.
        if ("query_verify_code".equals(action)
                || "query_result".equals(action)
                || "cancel_req".equals(action)) {
            notifyQueryResult("4", null, "查询开户失败");
        }
        if ("change_kaihu_info".equals(action)) {
            handleFeatureRemoved();
        }
        // Cleared here as well because the branches above run only for the listed actions.
        this.context = null;
    }
}
