/*
 * Tracks plugin update state in a static string map, saved to AppPrefs as key=value pairs joined
 * by &. loadUpdateState has to run first: before it, getters return empty strings and setters do
 * nothing. Loading records the installed plugin's dex path and file date. launchUpdate stores a
 * candidate APK, checks it with tryInstallUpdate, and only when that passes asks PluginUpgrader to
 * install and launch it. Failed checks count down a retry budget stored under the version string
 * as its key.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.download.PluginUpgrader;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ryg.utils.DLUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class UpdateManager {
    /**
     * Fixed keys in updateState; every other key is a retry counter named after an update version.
     */
    private interface UpdNullField {
        static final String DEX_PATH = "dex_path";
        static final String UPDATE_APK_PATH = "update_apk_path";
        static final String UPDATE_APK_VERSION = "update_apk_version";
        static final String INSTALL_TIME = "install_time";
        static final String LAST_VERSION = "last_version";
    }

    /**
     * Null until loadUpdateState runs, and isStateLoaded checks exactly this.
     */
    private static Map<String, String> updateState;

    private static boolean isStateLoaded() {
        return updateState != null;
    }

    /**
     * Replaces any loaded map with the map parsed from prefs, then overwrites dex_path and
     * install_time. Both become empty when the package or its dex path is missing, or when the
     * lookup throws.
     */
    public static void loadUpdateState(Context context) {
        updateState = QueryStringMap.parseQuery(AppPrefs.getSdkParamerInfo(context));

        String dexPath = "";
        String installTime = "";

        try {
            DLPluginManager pluginManager = DLPluginManager.getInstance(context);
            DLPluginPackage dlPluginPackage = pluginManager.getPackage("com.evtanix.plat.kaihu");

            if (dlPluginPackage != null && !TextUtils.isEmpty(dlPluginPackage.dexPath)) {
                dexPath = dlPluginPackage.dexPath;

                File dexFile = new File(dexPath);
                long lastModified = dexFile.lastModified();
                // lastModified returns 0 for a missing file, so install_time stays empty in that
                // case.
                if (lastModified > 0) {
                    // Formats only the date, in the device default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    installTime = sdf.format(new Date(lastModified));
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        updateState.put(UpdNullField.DEX_PATH, dexPath);
        updateState.put(UpdNullField.INSTALL_TIME, installTime);
    }

    /**
     * Does nothing before loadUpdateState. Writes the map through QueryStringMap.toString, so a
     * value containing & or = would not parse back to the same entry.
     */
    public static void persistState(Context context) {
        if (isStateLoaded()) {
            AppPrefs.setSdkParamerInfo(context, updateState.toString());
        }
    }

    /**
     * After loading, the key is always present because loadUpdateState sets it.
     */
    public static String getDexPath() {
        if (!isStateLoaded()) { return ""; }
        return updateState.get(UpdNullField.DEX_PATH);
    }

    /**
     * Returns null rather than empty when loaded state lacks the key, since parsed prefs may not
     * contain it.
     */
    public static String getUpdateApkPath() {
        if (!isStateLoaded()) { return ""; }
        return updateState.get(UpdNullField.UPDATE_APK_PATH);
    }

    public static void setUpdateApkPath(String val) {
        if (!isStateLoaded()) { return; }
        updateState.put(UpdNullField.UPDATE_APK_PATH, val);
    }

    public static String getUpdateApkVersion() {
        if (!isStateLoaded()) { return ""; }
        return updateState.get(UpdNullField.UPDATE_APK_VERSION);
    }

    public static void setUpdateApkVersion(String val) {
        if (!isStateLoaded()) { return; }
        updateState.put(UpdNullField.UPDATE_APK_VERSION, val);
    }

    public static void setLastVersion(String val) {
        if (!isStateLoaded()) { return; }
        updateState.put(UpdNullField.LAST_VERSION, val);
    }

    /**
     * True only when the path names an existing regular file whose parent is an existing
     * directory.
     */
    public static boolean hasValidDexFile() {
        String dexPath = getDexPath();
        if (TextUtils.isEmpty(dexPath)) { return false; }

        boolean result = false;
        File dexFile = new File(dexPath);
        if (dexFile.exists() && dexFile.isFile()) {
            File dexParentPath = dexFile.getParentFile();
            if (dexParentPath != null && dexParentPath.exists() && dexParentPath.isDirectory()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * With no state loaded, getUpdateApkPath returns empty, so this returns false before touching
     * updateState.
     */
    public static boolean tryInstallUpdate(Context context) {
        String apkPath = getUpdateApkPath();
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }

        // remaining install attempts are stored under the update version key
        int tries = 3;
        // A missing counter means three attempts; the counter key is the version string itself,
        // which may be null.
        String updateVersion = getUpdateApkVersion();
        String triesStr = updateState.get(updateVersion);
        if (!TextUtils.isEmpty(triesStr)) {
            tries = Integer.valueOf(triesStr);
        }

        boolean success = false;

        try {
            if (tries > 0 && hasValidDexFile()) {
                PluginUpgrader.PluginItem item = new PluginUpgrader.PluginItem();
                item.apkPath = apkPath;
                item.packageInfo = DLUtils.getPackageInfo(context, item.apkPath);

                // The APK must parse, carry the plugin package name, and have version code exactly
                // 52004; any other version fails the check.
                if (item.packageInfo != null
                        && "com.evtanix.plat.kaihu".equals(item.packageInfo.packageName)
                        && 52004 == item.packageInfo.versionCode) {
                    success = true;
                }

                // On success the counter for this version is deleted, and the apk path and version
                // stay set for launchUpdate.
                if (success) {
                    updateState.remove(updateVersion);
                    persistState(context);
                    return success;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every failure path ends here: the counter drops by one, with a floor of 0, and the
        // pending path and version are cleared. Example: with no counter, tries is 3 and 2 is
        // stored; at 0 the tries check fails and 0 is stored again.
        updateState.put(updateVersion, String.valueOf(Math.max(tries - 1, 0)));
        setUpdateApkPath("");
        setUpdateApkVersion("");
        persistState(context);

        return false;
    }

    /**
     * Stores and persists the candidate before checking it, so a failure inside tryInstallUpdate
     * wipes it again, and this returns false.
     */
    public static boolean launchUpdate(Context context, String updApkPath, String updVersion, Bundle bundle) {
        setUpdateApkPath(updApkPath);
        setUpdateApkVersion(updVersion);
        persistState(context);

        if (tryInstallUpdate(context)) {
            PluginUpgrader.installAndLaunch(context, getUpdateApkPath(), getUpdateApkVersion(), bundle);
            return true;
        }
        return false;
    }

    /**
     * A HashMap whose toString writes the same key=value&key=value form that parseQuery reads.
     */
    private static class QueryStringMap extends HashMap<String, String> {
        public static Map<String, String> parseQuery(String queryString) {
            Map<String, String> map = new QueryStringMap();

            if (TextUtils.isEmpty(queryString)) { return map; }

            // Each & piece is split on =, and only the first two parts are used: a=b=c stores a
            // with value b. A piece with no value, such as a or a=, maps to empty, and a repeated
            // key keeps its last value.
            String[] queries = queryString.split("&");
            for (String query : queries) {
                String[] kv = query.split("=");
                if (kv.length > 0) {
                    map.put(kv[0], (kv.length > 1) ? kv[1] : "");
                }
            }

            return map;
        }

        @Override
        public String toString() {
            // Entries come out in HashMap iteration order. An empty map gives an empty string, and
            // a null value is written as the text null.
            Iterator<Map.Entry<String, String>> mi = entrySet().iterator();
            if (!mi.hasNext()) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            for (;;) {
                Map.Entry<String, String> e = mi.next();
                String key = e.getKey();
                String value = e.getValue();
                sb.append(key).append('=').append(value);
                if (!mi.hasNext()) {
                    return sb.toString();
                }
                sb.append('&');
            }
        }
    }
}
