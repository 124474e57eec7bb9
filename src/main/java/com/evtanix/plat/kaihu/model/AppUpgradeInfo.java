/*
 * Builds upgrade state from a server JSON response. initizlize reads an update string under data,
 * parses it into key-value pairs and compares its latestVersion with the installed app version.
 * The description, download URL, flag and force/quiet flags are filled in only when the offered
 * version is higher; otherwise they keep their defaults. Callers run initizlize first, then read
 * hasNewVersion and the getters, which only read the state it set.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.base.FeatureFlags;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.ParamsParser;
import com.evtanix.plat.kaihu.manager.AccountManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 应用升级信息类
 */
public class AppUpgradeInfo {

    private String descroption;
    private String fileUrl;

    /**
     * Becomes 1 only after a higher version is found, and stays 0 when no upgrade is offered or
     * parsing fails first.
     */
    private int flag = 0;
    private String version;
    private boolean forceUpdate = false;        //是否强制更新
    private boolean quiteUpdate = false; //是否静默更新

    public String getDescroption() {
        return this.descroption;
    }


    public String getFileUrl() {
        return this.fileUrl;
    }


    public int getFlag() {
        return this.flag;
    }


    public String getVersion() {
        return this.version;
    }


    /**
     * Needs the flag plus a non-empty URL and description, so a higher version sent without a
     * description still reports no upgrade.
     */
    public boolean hasNewVersion() {
        return this.flag == 1 && !TextUtils.isEmpty(this.fileUrl) && !TextUtils
                .isEmpty(this.descroption);
    }


    public void initizlize(Context context, JSONObject obj) {
        if (obj == null) {
            return;
        }
        try {
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj == null) {
                return;
            }
            // The SDK key is read first; the app key is used only when the SDK value is absent or
            // empty.
            String latestVersionInfo = dataObj.optString("gp_sdk_update");
            if (TextUtils.isEmpty(latestVersionInfo)) {
                latestVersionInfo = dataObj.optString("gp_app_update");
            }
            if (!TextUtils.isEmpty(latestVersionInfo)) {
                latestVersionInfo = latestVersionInfo.replaceAll("\r\n", "");
            }
            Map<String, String> subObj = ParamsParser.parse(latestVersionInfo);
            // Both versions go through the same toVersionNumber conversion so the two integers
            // compare on one scale; a value Integer.valueOf cannot parse throws and is caught
            // below, leaving flag at 0.
            int currentVersion = Integer.valueOf(AccountManager.toVersionNumber(
                            ActivityHelper.getAppVersion(context))).intValue();
            this.version = subObj.get("latestVersion");
            int latestVersion = Integer.valueOf(AccountManager.toVersionNumber(this.version)).intValue();
            if (latestVersion > currentVersion) {

                this.descroption = subObj.get("description");
                if (!TextUtils.isEmpty(this.descroption)) {
                    // Pipes become line breaks, e.g. "a|b" shows as two lines.
                    this.descroption = this.descroption.replaceAll("\\|", "\n");
                }
                if (FeatureFlags.isSdkMode(context)) {
                    this.fileUrl = subObj.get(String.valueOf(72003));
                } else {
                    this.fileUrl = "http://download.appvendor.example/index/download/id/245/";
                }
                this.flag = 1;
                // quiteUpdate is read only when forceUpdate is on, so a quiet flag without force
                // stays false.
                forceUpdate = "1".equals(subObj.get("forceUpdate"));
                if (forceUpdate) {
                    quiteUpdate = "1".equals(subObj.get("quiteUpdate"));
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; fields assigned before the failure keep their
            // values.
            e.printStackTrace();
            Logger.error("AppUpgradeInfo", e.getMessage());
        }
    }


    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isQuiteUpdate() {
        return quiteUpdate;
    }
}
