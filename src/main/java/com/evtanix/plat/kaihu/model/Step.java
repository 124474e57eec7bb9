/*
 * Builds the flat string maps of parameters sent with a step report, one builder per case: a
 * client log step, a step from an H5 page and a step from a native screen. Each builder fills the
 * same device and app fields from the account, cipher, device and stats helpers. Account fields
 * are added only while ThsAccountManager reports a login. The builders differ in the action entry,
 * the cipher helper used, where client_id comes from and, for the H5 case, extra pairs taken from
 * the page URL. Every map is a LinkedHashMap, so entries keep the order they were put in.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.account.CertNoProvider;
import com.evtanix.plat.kaihu.common.CipherProvider;
import com.evtanix.plat.kaihu.account.ThsAccountManager;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Step {

    /**
     * Finds key=value pairs where both sides are runs of word characters (letters, digits,
     * underscore). For a URL ending in ?a=1&b=x2, successive finds give a→1 and b→x2, and a value
     * stops at its first non-word character.
     */
    private static Pattern sUrlParamPattern = Pattern.compile("&?(\\w+)=(\\w+)&??");

    /**
     * Fills the caller's map in place and returns that same map, so any keys it already holds with
     * these names are overwritten. A null map is replaced by a new empty one.
     */
    public static Map<String, String> createClientLogStep(Context context, Map<String, String> map) {
        if (map == null) {
            map = new LinkedHashMap<>();
        }

        map.put("broker_id", UserInfoManager.getBrokerId(context));
        map.put("cipher", CipherProvider.getCipher(context));
        map.put("client_id", CertNoProvider.getClientId(context));
        map.put("device_id", ActivityHelper.getDeviceId(context));
        map.put("channel", StatsReporter.getChannel(context));
        map.put("platform", "gphone");
        map.put("app_version", ActivityHelper.getAppVersion(context));
        map.put("sys_version", ActivityHelper.getSysVersion());

        // Account fields are added only for a logged-in user, and fillParams may put further
        // entries into the same map.
        if (ThsAccountManager.isLoggedIn()) {
            final ThsAccountManager.ThsAccountInfo accountInfo
                    = ThsAccountManager.getAccountInfo(context);
            map.put("sc_source", accountInfo.getScSource());
            map.put("ths_id", accountInfo.getThsId());
            map.put("ths_username", accountInfo.getThsUsername());
            accountInfo.fillParams(map);
        }

        return map;
    }

    public static Map<String, String> createH5QsStep(Context context, String action, String clientId, String url) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("action", action);
        map.put("broker_id", UserInfoManager.getBrokerId(context));
        // Uses the H5 cipher and the clientId passed in, where the other two builders use the
        // default cipher and the stored client id.
        map.put("cipher", CipherProvider.getH5Cipher(context));
        map.put("client_id", clientId);
        map.put("device_id", ActivityHelper.getDeviceId(context));
        map.put("channel", StatsReporter.getChannel(context));
        map.put("platform", "gphone");
        map.put("app_version", ActivityHelper.getAppVersion(context));
        map.put("sys_version", ActivityHelper.getSysVersion());

        if (ThsAccountManager.isLoggedIn()) {
            final ThsAccountManager.ThsAccountInfo accountInfo
                    = ThsAccountManager.getAccountInfo(context);
            map.put("sc_source", accountInfo.getScSource());
            map.put("ths_id", accountInfo.getThsId());
            map.put("ths_username", accountInfo.getThsUsername());
            accountInfo.fillParams(map);
        }

        // URL pairs are put last, so a URL holding a key such as action or channel overrides the
        // value set above. A failure while matching is logged, and the entries found before it
        // stay in the map.
        if (!TextUtils.isEmpty(url)) {
            final Matcher matcher = sUrlParamPattern.matcher(url);
            try {
                while (matcher.find()) {
                    map.put(matcher.group(1), matcher.group(2));
                }
            } catch (Exception e) {
                Logger.error(Step.class.getSimpleName(), e.getMessage());
            }
        }

        return map;
    }

    public static Map<String, String> createNativeQsStep(Context context, String action) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("action", action);
        map.put("broker_id", UserInfoManager.getBrokerId(context));
        map.put("cipher", CipherProvider.getCipher(context));
        map.put("client_id", CertNoProvider.getClientId(context));
        map.put("device_id", ActivityHelper.getDeviceId(context));
        map.put("channel", StatsReporter.getChannel(context));
        map.put("platform", "gphone");
        map.put("app_version", ActivityHelper.getAppVersion(context));
        map.put("sys_version", ActivityHelper.getSysVersion());

        if (ThsAccountManager.isLoggedIn()) {
            final ThsAccountManager.ThsAccountInfo accountInfo
                    = ThsAccountManager.getAccountInfo(context);
            map.put("sc_source", accountInfo.getScSource());
            map.put("ths_id", accountInfo.getThsId());
            map.put("ths_username", accountInfo.getThsUsername());
            accountInfo.fillParams(map);
        }

        return map;
    }
}
