/*
 * Builds the string maps sent as request parameters, filling in broker, client, device, channel,
 * platform, app and system version values from static helpers. When ScDataStore reports data, its
 * source, user id, user name and any extra pairs are added. buildCommonParams fills a map the
 * caller may pass in. buildParams starts a fresh insertion-ordered map with an action and an
 * explicit client id, then adds key=value pairs parsed from a query-style string. The only shared
 * state is the compiled pattern.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DeviceInfoUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestParams {
    /**
     * Each match captures word characters on both sides of '=', with an optional leading '&'. For
     * "a=1&b=x_2" it yields a→1 and b→x_2. For "a=1.5" it yields only a→1, because '.' is not a
     * word character.
     */
    private static Pattern PARAM_PATTERN = Pattern.compile("&?(\\w+)=(\\w+)&??");

    public static Map<String, String> buildCommonParams(Context context, Map<String, String> params) {
        // A null argument gets a new LinkedHashMap. Otherwise the caller's map is changed in place
        // and returned, and existing keys with the same names are overwritten.
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put("broker_id", QsMgr.getQsId(context));
        params.put("client_id", ClientCache.getClientId(context));
        params.put("device_id", DeviceInfoUtil.getUniqueDeviceId(context));
        params.put("channel", StatUtil.getChannel(context));
        params.put("platform", "gphone");
        params.put("app_version", CommonUtil.getAppVersion(context));
        params.put("sys_version", CommonUtil.getDeviceInfo());
        // Both checks are needed because getScData can still return null after hasScData. putInto
        // runs last, so it may replace any key written before it.
        if (ScDataStore.hasScData()) {
            ScDataStore.ScData scData = ScDataStore.getScData(context);
            if (scData != null) {
                params.put("sc_source", scData.getFromSource());
                params.put("ths_id", scData.getUserId());
                params.put("ths_username", scData.getUsername());
                scData.putInto(params);
            }
        }
        return params;
    }

    public static Map<String, String> buildParams(Context context, String action, String clientId, String params) {
        Map<String, String> requestParams = new LinkedHashMap<>();

        requestParams.put("action", action);
        requestParams.put("broker_id", QsMgr.getQsId(context));
        requestParams.put("client_id", clientId);
        requestParams.put("device_id", DeviceInfoUtil.getUniqueDeviceId(context));
        requestParams.put("channel", StatUtil.getChannel(context));
        requestParams.put("platform", "gphone");
        requestParams.put("app_version", CommonUtil.getAppVersion(context));
        requestParams.put("sys_version", CommonUtil.getDeviceInfo());

        if (ScDataStore.hasScData()) {
            ScDataStore.ScData scData = ScDataStore.getScData(context);
            if (scData != null) {
                requestParams.put("sc_source", scData.getFromSource());
                requestParams.put("ths_id", scData.getUserId());
                requestParams.put("ths_username", scData.getUsername());
                scData.putInto(requestParams);
            }
        }

        // Parsed pairs are added last, so a pair such as client_id=x overrides the value set
        // above. If matching throws, the message is logged and pairs already added stay in the
        // map.
        if (!TextUtils.isEmpty(params)) {
            Matcher matcher = PARAM_PATTERN.matcher(params);
            try {
                while (matcher.find()) {
                    requestParams.put(matcher.group(1), matcher.group(2));
                }
            } catch (Exception e) {
                KaiHuLogger.verbose("Step", e.getMessage());
            }
        }
        return requestParams;
    }
}
