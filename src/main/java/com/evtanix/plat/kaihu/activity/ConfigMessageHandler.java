/*
 * Handles two message codes for the config screen and ignores all others. Code 25345 carries a map
 * of backend settings: its qsid_whitelist fills the screen's whitelist and reruns searchQs, and a
 * missing key shows a toast instead. Code 8451 carries a Qs and jumps to it.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;

import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.util.AppUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * Config 界面消息处理
 */
class ConfigMessageHandler extends ErrorDisplayHandler {

    final ConfigActivity activity;

    ConfigMessageHandler(ConfigActivity base, Context ctx) {
        super(ctx);
        activity = base;
    }

    // 处理券商白名单与券商跳转消息
    @Override
    public void handleMessage(int msg, int requestId, Object result) {
        if (msg == 25345) {
            if (result instanceof Map) {
                @SuppressWarnings("unchecked")
                String whitelist = ((Map<String, String>) result).get("qsid_whitelist");
                if (whitelist != null) {
                    // The "|" is escaped because split takes a regex; for example, "a|b|c" becomes
                    // [a, b, c], and Arrays.asList returns a fixed-size list.
                    activity.qsWhitelist = Arrays.asList(whitelist.split("\\|"));
                    activity.searchQs();
                } else {
                    activity.toast("后台配置项异常");
                }
            }

        } else if (msg == 8451) {
            if (result instanceof Qs) {
                AppUtils.jumpToQs(activity.that, (Qs) result, "", true, false);
            }
        }
    }
}
