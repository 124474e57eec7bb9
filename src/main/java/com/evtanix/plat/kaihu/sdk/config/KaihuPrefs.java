/*
 * Stores app, device, user and debug settings as key-value pairs in the private shared-preferences
 * file kaihu. Every accessor goes through small put/get helpers that write one key with a
 * synchronous commit or read it with a supplied default. Most on/off switches are stored as the
 * strings 1 or 0 and read back by getFlag, where an empty or missing value yields the caller's
 * default. The main-activity and exit-kill switches use real booleans instead. clear blanks eight
 * named keys to empty strings, returning those flags to caller defaults.
 */
package com.evtanix.plat.kaihu.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.TgDetail;

public class KaihuPrefs {
    private static final String FILE_KAIHU = "kaihu";

    private static final String KEY_MAIN_ACTIVITY_SKIPED = "main_acti_skiped";// 主界面已跳过

    // 上次升级提示的时间
    private static final String KEY_SHOW_UPDATE_LAST_TIME = "key_show_update_last_time";
    private static final String KEY_NEXTCLSLIST = "nextClsList";


    /**
     * Stored as a real boolean, so clear does not reset it, and a missing value means false.
     */
    public static boolean isMainActivitySkipped(Context context) {
        return KaihuPrefs.getBoolean(context, KEY_MAIN_ACTIVITY_SKIPED, false);
    }

    public static void setMainActivitySkipped(Context context, boolean skipped) {
        KaihuPrefs.putBoolean(context, KEY_MAIN_ACTIVITY_SKIPED, skipped);
    }

    /**
     * Stamps the current wall-clock time, and isUpdateDue measures from this value.
     */
    public static void saveUpdateCheckTime(Context context) {
        putLong(context, KEY_SHOW_UPDATE_LAST_TIME, System.currentTimeMillis());
    }

    /**
     * 是否需要弹框提醒升级
     */
    public static boolean isUpdateDue(Context context) {
        // A missing time reads as 0, so the first check after install is due. The limit 1000 *
        // 3600 * 24 is 86,400,000 ms. A check 86,400,001 ms after the stamp returns true, and one
        // exactly 86,400,000 ms after returns false.
        long lastShowUpdate = KaihuPrefs.getLong(context, KEY_SHOW_UPDATE_LAST_TIME, 0);
        return System.currentTimeMillis() - lastShowUpdate > 1000 * 3600 * 24;// 24小时后再弹框
    }


    public static void setNextClsList(Context context,String nextClsList){
        putString(context,KEY_NEXTCLSLIST,nextClsList);
    }

    /**
     * Writes empty strings instead of removing keys. getFlag treats empty as unset, so each of
     * these flags falls back to the default the caller passes. Keys outside this list, such as
     * user or device ids, keep their values.
     */
    public static void clear(Context context) {
        putString(context, "open_log", "");
        putString(context, "test_server", "");
        putString(context, "open_umeng_log", "");
        putString(context, "open_header_log", "");
        putString(context, "is_simple_version", "");
        putString(context, "is_white_device", "");
        putString(context, "is_httpclient", "");
        putString(context, "has_show_privacy_dialog", "");
    }



    private static SharedPreferences.Editor editor(Context context) {
        return prefs(context).edit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_KAIHU, Context.MODE_PRIVATE);
    }

    /**
     * Each put opens a new editor and commits at once, blocking until the write is stored. A
     * series of puts therefore costs one write per key.
     */
    public static void putString(Context context, String key, String value) {
        editor(context).putString(key, value).commit();
    }

    /**
     * devValue is returned only when the key is absent; a stored empty string comes back as empty.
     */
    public static String getString(Context context, String key, String devValue) {
        return prefs(context).getString(key, devValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        editor(context).putBoolean(key, value).commit();
    }

    private static boolean getBoolean(Context context, String key, boolean devValue) {
        return prefs(context).getBoolean(key, devValue);
    }

    public static void putLong(Context context, String key, long value) {
        editor(context).putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long devValue) {
        return prefs(context).getLong(key, devValue);
    }



    private static final String KEY_BROKER_TG_INFO = "broker_tg_info";

    /**
     * Joins the four values with | into one string, so (a, b, c, d) gives a|b|c|d. A null argument
     * is written as the text null.
     */
    public static void setBrokerTgInfo(Context context, String qsId, String tgId, String tgName, String tgYyb) {
        putString(context, KEY_BROKER_TG_INFO, qsId + "|" + tgId + "|" + tgName + "|" + tgYyb);
    }

    /**
     * Returns null when nothing, or an empty string, is stored under the key.
     */
    public static TgDetail getBrokerTgInfo(Context context) {
        String tgInfo = KaihuPrefs.getString(context, KEY_BROKER_TG_INFO, "");
        if (TextUtils.isEmpty(tgInfo)) {
            return null;
        }

        // split with a negative limit keeps trailing empty strings, so "1|2|3|" gives 4 parts. A
        // field that itself holds "|" gives more than 4 parts and reads as null.
        String[] parts = tgInfo.split("\\|", -1);
        if (parts.length == 4) {
            TgDetail detail = new TgDetail();
            detail.setQsId(parts[0]);
            detail.setTgId(parts[1]);
            detail.setTgName(parts[2]);
            detail.setTgYybId(parts[3]);
            return detail;
        }
        return null;
    }

    private static final String KEY_BROKER_ENV = "broker_env_";

    /**
     * Each qsId gets its own key, broker_env_ followed by the id, so values for different ids are
     * kept apart.
     */
    public static void setBrokerEnv(Context context, String qsId, String value) {
        putString(context, KEY_BROKER_ENV + qsId, value);
    }

    /**
     * Falls back to production when no value is stored for this qsId.
     */
    public static String getBrokerEnv(Context context, String qsId) {
        return getString(context, KEY_BROKER_ENV + qsId, "production");
    }

    /**
     * Returns the same constant on every call and never reads the context.
     */
    public static String getFixedId(Context context) {
        return "952555";
    }




    /**
     * The value is stored under the key deviceId, whatever the constant's name says.
     */
    private static final String KEY_CLIENT_ID = "deviceId";

    public static void setDeviceId(Context context, String deviceId) {
        putString(context, KEY_CLIENT_ID, deviceId);
    }

    /**
     * These identity getters return an empty string, not null, when nothing is stored.
     */
    public static String getDeviceId(Context context) {
        return getString(context, KEY_CLIENT_ID, "");
    }


    private static final String KEY_IMSI = "imsi";

    public static void setImsi(Context context, String imsi) {
        putString(context, KEY_IMSI, imsi);
    }

    public static String getImsi(Context context) {
        return getString(context, KEY_IMSI, "");
    }

    private static final String KEY_APP_ID = "appId";

    public static String getAppId(Context context) {
        return getString(context, KEY_APP_ID, "");
    }

    private static final String KEY_ANDROID_ID = "android_id";

    public static void setAndroidId(Context context, String androidId) {
        putString(context, KEY_ANDROID_ID, androidId);
    }

    public static String getAndroidId(Context context) {
        return getString(context, KEY_ANDROID_ID, "");
    }

    private static final String KEY_IMEI = "imei";

    public static void setImei(Context context, String imei) {
        putString(context, KEY_IMEI, imei);
    }

    public static String getImei(Context context) {
        return getString(context, KEY_IMEI, "");
    }

    private static final String KEY_IP_ADDRESS = "ip_address";

    public static void setIpAddress(Context context, String ipAddress) {
        putString(context, KEY_IP_ADDRESS, ipAddress);
    }

    public static String getIpAddress(Context context) {
        return getString(context, KEY_IP_ADDRESS, "");
    }

    /**
     * Two separate keys: the values from setMac and setMacNew are stored independently, and
     * neither overwrites the other.
     */
    private static final String KEY_MAC = "mac", KEY_MAC_NEW = "mac_new";

    public static void setMac(Context context, String mac) {
        putString(context, KEY_MAC, mac);
    }

    public static String getMac(Context context) {
        return getString(context, KEY_MAC, "");
    }

    public static void setMacNew(Context context, String mac) {
        putString(context, KEY_MAC_NEW, mac);
    }

    public static String getMacNew(Context context) {
        return getString(context, KEY_MAC_NEW, "");
    }

    private static final String KEY_FACE_DETECTION = "support_face_detection";

    /**
     * False until a recorder sees the first frame with a face and stores the support flag.
     */
    public static boolean isSupportFaceDetection(Context context) {
        return getFlag(context, KEY_FACE_DETECTION, false);
    }

    /**
     * Writes 1, the value getFlag reads as true. No method in this class stores 0 for this key.
     */
    public static void enableSupportFaceDetection(Context context) {
        putString(context, KEY_FACE_DETECTION, "1");
    }

    // ~~~~~~~~~~~~~~~~~ 测试或调试需要的功能 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    private static final String KEY_OPEN_LOG = "open_log", K_ERROR_LOCATION = "is_error_location";


    private static final String KEY_TEST_SERVER = "test_server"; // 打开或关闭测试环境
    private static final String KEY_OPEN_UMENG_LOG = "open_umeng_log";
    private static final String KEY_SIMPLE_VERSION = "is_simple_version";// 简单版本
    private static final String KEY_HTTP_CLIENT = "is_httpclient";// http client


    /**
     * The debug switches follow one pattern. The setter writes 1 or 0, and the matching getter
     * returns the caller's devValue until a setter has run, or after clear has emptied the key for
     * keys that clear covers.
     */
    public static void setErrorLocation(Context context, boolean value) {
        putString(context, K_ERROR_LOCATION, value ? "1" : "0");
    }

    public static boolean isErrorLocation(Context context, boolean devValue) {
        return getFlag(context, K_ERROR_LOCATION, devValue);
    }

    public static void setOpenLog(Context context, boolean openLog) {
        putString(context, KEY_OPEN_LOG, openLog ? "1" : "0");
    }

    public static boolean isOpenLog(Context context, boolean devValue) {
        return getFlag(context, KEY_OPEN_LOG, devValue);
    }

    public static void setUmengLog(Context context, boolean openLog) {
        putString(context, KEY_OPEN_UMENG_LOG, openLog ? "1" : "0");
    }

    public static boolean isUmengLogEnabled(Context context, boolean devValue) {
        return getFlag(context, KEY_OPEN_UMENG_LOG, devValue);
    }

    public static boolean isTestServer(Context context, boolean devValue) {
        return getFlag(context, KEY_TEST_SERVER, devValue);
    }

    public static void setTestServer(Context context, boolean isTestServer) {
        putString(context, KEY_TEST_SERVER, isTestServer ? "1" : "0");
    }

    /**
     * This class has no setter for this key. Its value changes only through the public putString
     * with is_httpclient or through clear.
     */
    public static boolean isHttpClient(Context context, boolean devValue) {
        return getFlag(context, KEY_HTTP_CLIENT, devValue);
    }




    /**
     * A long stored with putLong, so getFlag and clear do not apply, and devValue is returned
     * until a time is set.
     */
    private static final String KEY_UI_MONITOR_TIME = "ui_monitor_time";


    public static void setUiMonitorTime(Context context, long value) {
        putLong(context, KEY_UI_MONITOR_TIME, value);
    }

    public static long getUiMonitorTime(Context context, long devValue) {
        return getLong(context, KEY_UI_MONITOR_TIME, devValue);
    }

    private static final String KEY_UI_MONITOR = "isUiMonitor";
    public static void setUiMonitor(Context context, boolean value) {
        putString(context, KEY_UI_MONITOR, value ? "1" : "0");
    }

    public static boolean isUiMonitor(Context context, boolean devValue) {
        return getFlag(context, KEY_UI_MONITOR, devValue);
    }

    private static final String KEY_LEAK_CANARY = "is_enable_leak_cannary";
    public static void setLeakCanaryEnabled(Context context, boolean leakEnabled) {
        putString(context, KEY_LEAK_CANARY, leakEnabled ? "1" : "0");
    }

    /**
     * The parameter named value serves as the default when the key is unset.
     */
    public static boolean isLeakCanaryEnabled(Context context, boolean value) {
        return getFlag(context, KEY_LEAK_CANARY, value);
    }

    private static final String KEY_USER_ID = "userid";

    public static void setUserId(Context context, String userId) {
        putString(context, KEY_USER_ID, userId);
    }


    /**
     * Returns an empty string when no user id has been stored.
     */
    public static String getUserId(Context context) {
        return getString(context, KEY_USER_ID, "");
    }

    private static final String KEY_USERNAME = "username";
    public static void setUsername(Context context, String username) {
        putString(context, KEY_USERNAME, username);
    }

    public static String getUsername(Context context) {
        return getString(context, KEY_USERNAME, "");
    }


    private static final String KEY_LAST_PHONE_NUM = "lastPhoneNum";
    public static void setLastPhoneNum(Context context, String num) {
        putString(context, KEY_LAST_PHONE_NUM, num);
    }

    public static boolean isSimpleVersion(Context context, boolean devValue) {
        return getFlag(context, KEY_SIMPLE_VERSION, devValue);
    }

    private static final String KEY_WHITE_DEVICE = "is_white_device";

    /**
     * 是否是白名单设备
     */
    public static void setWhiteDevice(Context context, boolean value) {
        putString(context, KEY_WHITE_DEVICE, value ? "1" : "0");
    }

    public static boolean isWhiteDevice(Context context, boolean devValue) {
        return getFlag(context, KEY_WHITE_DEVICE, devValue);
    }

    private static final String KEY_HEAD_LOG = "open_header_log";

    public static boolean isHeaderLogEnabled(Context context, boolean devValue) {
        return getFlag(context, KEY_HEAD_LOG, devValue);
    }

    private static final String KEY_EXIT_KILL = "exit_with_kill_process";


    /**
     * Uses a real boolean, unlike the neighbouring string flags, so clear leaves it untouched.
     * Reading this key through getString or getFlag would throw ClassCastException, because the
     * stored type is boolean.
     */
    public static void setExitWithKillProcess(Context context, boolean value) {
        KaihuPrefs.putBoolean(context, KEY_EXIT_KILL, value);
    }

    public static boolean isExitWithKillProcess(Context context, boolean devValue) {
        return getBoolean(context, KEY_EXIT_KILL, devValue);
    }

    private static final String KEY_PRIVACY_SHOWN = "has_show_privacy_dialog";

    /**
     * This key is one that clear empties; after that, isPrivacyDialogShown returns the caller's
     * default.
     */
    public static void setPrivacyDialogShown(Context context, boolean shown) {
        putString(context, KEY_PRIVACY_SHOWN, shown ? "1" : "0");
    }

    public static boolean isPrivacyDialogShown(Context context, boolean devValue) {
        return getFlag(context, KEY_PRIVACY_SHOWN, devValue);
    }

    private static final String KEY_PERSONAL_INFO_DIALOG = "has_show_personal_info_dialog";

    /**
     * Unlike the privacy key, this key is not touched by clear.
     */
    public static void setHasShowPersonalInfoDialog(Context context, boolean shown) {
        putString(context, KEY_PERSONAL_INFO_DIALOG, shown ? "1" : "0");
    }

    public static boolean hasShowPersonalInfoDialog(Context context, boolean devValue) {
        return getFlag(context, KEY_PERSONAL_INFO_DIALOG, devValue);
    }

    /**
     * Only the exact text 1 means true, and 0, true or any other non-empty string reads as false.
     * A missing or empty value returns devValue, so getFlag with default false returns false after
     * clear.
     */
    private static boolean getFlag(Context context, String key, boolean devValue) {
        String v = getString(context, key, "");
        if (TextUtils.isEmpty(v)) {
            return devValue;
        }
        return v.equals("1");
    }


}
