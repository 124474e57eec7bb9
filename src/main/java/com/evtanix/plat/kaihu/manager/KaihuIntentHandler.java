/*
 * Holds the extras of the last intent passed to onIntent and answers the requesting app before
 * closing the screens. onIntent keeps the application context, reads phone, action, code and qsid,
 * and logs them. Each of the three query actions (query_verify_code, query_result, cancel_req)
 * reports result "4" with a failure message through sendQueryResult, which then clears the saved
 * phone number and the fields and calls BaseActivity.exit. The change_kaihu_info action shows a
 * removal toast and exits. Any other action only stores the fields.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.content.Intent;

import com.evtanix.bull.plugininterface.BullKaihuBackToWeituo;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.callback.ContextProvider;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaihuIntentHandler {
    private static KaihuIntentHandler instance;
    private Context context;
    private String phone;
    private String action;
    private String qsId;
    private String authCode;
    private List<Integer> retryCodes;

    private KaihuIntentHandler(){
        retryCodes = new ArrayList<Integer>();
    }

    public static KaihuIntentHandler getInstance(){
        if(instance == null){
            instance = new KaihuIntentHandler();
        }
        return instance;
    }

    /**
     * Depends on the context that onIntent stored. It shows a toast saying the feature was
     * removed, clears the fields and exits through BaseActivity.
     */
    private void exitAfterRemoval() {
        ToastUtil.showText(context, "功能已经移除");
        clearParams();
        BaseActivity.exit(context);
        return;
    }

    public void onIntent(ContextProvider provider, Intent intent) {
        // The application context is stored because this singleton outlives the component that
        // supplied the provider.
        context = provider.getContext().getApplicationContext();
        phone = intent.getStringExtra("phone");
        action = intent.getStringExtra("action");
        authCode = intent.getStringExtra("code");
        qsId = intent.getStringExtra("qsid");
        // Only whether the auth code is present is logged: any value is printed as "***".
        LogCollector.getInstance().log(3, "mPhone = " + phone + " mAction = " + action
                + " mAuthCode = " + (authCode != null ? "***" : null) + " mQsId = "
                + qsId);

        // These three branches are identical. Each sends result "4", a null account and the same
        // failure text.
        if ("query_verify_code".equals(action)) {
            sendQueryResult("4", null,
                    "查询开户失败");
        } else if ("query_result".equals(action)) {
            sendQueryResult("4", null,
                    "查询开户失败");
        } else if ("cancel_req".equals(action)) {
            sendQueryResult("4", null,
                    "查询开户失败");
        }

        if ("change_kaihu_info".equals(action)) {
            exitAfterRemoval();
        }
    }

    public void clearParams() {
        phone = null;
        action = null;
        authCode = null;
        qsId = null;
    }

    //往来源程序发送查询开户信息结果
    private void sendQueryResult(String result, String zjzh, String failInfo) {
        // The plugin may be absent. The map is then skipped, but the saved phone is still reset
        // and the screens still exit.
        BullKaihuBackToWeituo plugin = PluginServiceBridge.getKaihuBackWeituo();
        if (null != plugin) {
            Map<String, String> map = new HashMap<String, String>(3);
            map.put("result", result);
            map.put("zjzh", zjzh);
            map.put("failinfo", failInfo);

            plugin.notifyQueryKaihuResult(map);
        }

        AppPrefs.setLastPhoneNum(context, "");
        clearParams();
        BaseActivity.exit(context);
    }

}
