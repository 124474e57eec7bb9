/*
 * Decides whether a newer app build is offered by reading an upgrade descriptor out of a server
 * JSON response. parseUpgradeInfo takes data.gp_sdk_update, or gp_app_update when that is empty,
 * turns it into a parameter map, and compares the remote latestVersion with the installed version
 * as integers. Only when the remote number is larger does it fill the description, download URL,
 * upgrade status and force and quiet flags. isUpgradable then needs status 1, a download URL and a
 * description all at once. Any exception is logged, and the fields set before it stay as they are.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.support.QsUtil;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.HttpUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.Map;

import org.json.JSONObject;

public class AppUpgradeInfo2 {
    private String latestVersion;

    private String description;

    /**
     * 0,不升级，1 可升级
     */
    private int upgradeStatus;

    private String downloadUrl;

    /**
     * 是否强制更新 forceUpdate，1 强制更新
     */
    private boolean forceUpdate;
    private boolean quietUpdate;

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * All three conditions must hold, so a newer version with an empty description or an empty
     * download URL still reports false.
     */
    public boolean isUpgradable() {
        return upgradeStatus == 1 && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(description);
    }

    public void parseUpgradeInfo(Context context, JSONObject jsonObj) {
        try {
            if (jsonObj == null) {
                return;
            }
            JSONObject dataObj = jsonObj.optJSONObject("data");
            if (dataObj == null) {
                return;
            }
            // The SDK key takes precedence, and the app key is read only when the SDK value is
            // empty.
            String gpUpgrade = dataObj.optString("gp_sdk_update");
            if (TextUtils.isEmpty(gpUpgrade)) {
                gpUpgrade = dataObj.optString("gp_app_update");
            }
            if (!TextUtils.isEmpty(gpUpgrade)) {
                // Line breaks are stripped before the string is split into parameters, so a value
                // spread over several lines becomes one continuous line.
                gpUpgrade = gpUpgrade.replaceAll("\r\n", "");
            }
            Map<String, String> params = HttpUtils.parseParams(gpUpgrade);
            // Both versions are turned into integers through QsUtil.digitsOnly and
            // Integer.valueOf. If either conversion throws, the catch ends parsing with no upgrade
            // flagged.
            int localVersion = Integer.valueOf(QsUtil.digitsOnly(CommonUtil.getAppVersion(context)));
            latestVersion = params.get("latestVersion");
            int remoteVersion = Integer.valueOf(QsUtil.digitsOnly(latestVersion));
            if (remoteVersion > localVersion) {
                description = params.get("description");
                if (!TextUtils.isEmpty(description)) {
                    // Pipe characters become line breaks for display, so "a|b" shows as two lines.
                    description = description.replaceAll("\\|", "\n");
                }
                // The download URL comes from the parameter keyed "102001" when
                // AppContextUtil.isAvailable holds for this context; otherwise a fixed store URL
                // is used.
                if (AppContextUtil.isAvailable(context)) {
                    downloadUrl = params.get(String.valueOf(102001));
                } else {
                    downloadUrl = "http://download.appstore.example/index/download/id/245/";
                }

                upgradeStatus = 1;

                forceUpdate = "1".equals(params.get("forceUpdate"));
                // The quiet flag is read only for forced updates, from the key spelled
                // "quiteUpdate"; for a non-forced update quietUpdate is left untouched.
                if (forceUpdate) {
                    String quiet = params.get("quiteUpdate");
                    quietUpdate = "1".equals(quiet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            KaiHuLogger.info("AppUpgradeInfo", e.getMessage());
        }
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
