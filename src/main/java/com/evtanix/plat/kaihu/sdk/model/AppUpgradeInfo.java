/*
 * Parses upgrade details out of a server response and decides whether a newer app version is
 * offered. initizlize must run before hasNewVersion, isForceUpdate or isQuiteUpdate can return
 * anything but their defaults. The flags stay at their defaults when the response is null or lacks
 * "data", or when a version string cannot be parsed.
 */
package com.evtanix.plat.kaihu.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.HttpUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.manager.QsIdUtil;

import java.util.Map;

import org.json.JSONObject;

public class AppUpgradeInfo {

    private String descroption;
    private String version;
    private String fileUrl;
    private int flag;

    private boolean forceUpdate;
    private boolean quiteUpdate;

    public AppUpgradeInfo() {
    }

    public String getDescroption() {
        return descroption;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getFlag() {
        return flag;
    }

    public String getVersion() {
        return version;
    }

    /**
     * True only after initizlize found a higher version and both the download address and the
     * description came out non-empty.
     */
    public boolean hasNewVersion() {
        return flag == 1 && !TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(descroption);
    }

    public void initizlize(Context context,JSONObject jsonObj) {
        if(jsonObj == null)return;
        try {
            JSONObject obj = jsonObj.optJSONObject("data");
            if(obj == null)return;
            // The sdk entry takes precedence, and the app entry is read only when the sdk one is
            // missing or empty.
            String data = obj.optString("gp_sdk_update");
            if(TextUtils.isEmpty(data)) {
                data = obj.optString("gp_app_update");
            }
            if(!TextUtils.isEmpty(data)) {
                data = data.replaceAll("\r\n", "");
            }
            Map<String, String> map = HttpUtils.parseParams(data);
            // Both versions become ints through QsIdUtil.extractDigits and Integer.valueOf. An
            // empty or non-numeric result throws, lands in the catch below and leaves flag at 0.
            int currentV = Integer.valueOf(QsIdUtil.extractDigits(AppUtils.getVersionName(context)));

            version = map.get("latestVersion");
            int latestVersion = Integer.valueOf(QsIdUtil.extractDigits(version));
            if (latestVersion > currentV) {
                descroption = map.get("description");
                if(!TextUtils.isEmpty(descroption)) {
                    // The pattern is an escaped pipe, so the description "a|b" becomes two lines,
                    // "a" and "b".
                    descroption  = descroption.replaceAll("\\|","\n");
                }
                if (FeatureFlags.isEnabled()) {
                    fileUrl = map.get(String.valueOf(102012));
                } else {
                    fileUrl = "http://download.example/index/download/id/245/";
                }
                flag = 1;
                forceUpdate = "1".equals(map.get("forceUpdate"));
                // quiteUpdate is read only for forced updates, and otherwise stays false whatever
                // the map holds.
                if (forceUpdate) {
                    quiteUpdate = "1".equals(map.get("quiteUpdate"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("AppUpgradeInfo",e.getMessage());
        }

    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isQuiteUpdate() {
        return quiteUpdate;
    }
}
