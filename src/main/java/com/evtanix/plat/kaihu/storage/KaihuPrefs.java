package com.evtanix.plat.kaihu.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.TgDetail;

/**
 * Wrapper over the private "kaihu" preferences file. Every write uses commit, which blocks until
 * the value is stored. Debug flags are kept as "1"/"0" strings, so "" means unset and reads fall
 * back to the caller's default.
 */
public class KaihuPrefs {
    private static final String FILE_KAIHU = "kaihu";

    private static final String KEY_MAIN_ACTIVITY_SKIPED = "main_acti_skiped";// 主界面已跳过
    // 上次升级提示的时间
    private static final String KEY_SHOW_UPDATE_LAST_TIME = "key_show_update_last_time";
    private static final String KEY_NEXTCLSLIST = "nextClsList";

    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_KAIHU, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor editor(Context context) {
        return prefs(context).edit();
    }

    public static void putString2(Context context, String key, String value) {
        editor(context).putString(key, value).commit();
    }

    public static String getString2(Context context, String key, String devValue) {
        return prefs(context).getString(key, devValue);
    }

    public static void putLong2(Context context, String key, long value) {
        editor(context).putLong(key, value).commit();
    }

    public static long getLong2(Context context, String key, long devValue) {
        return prefs(context).getLong(key, devValue);
    }

    protected static void putBoolean(Context context, String key, boolean value) {
        editor(context).putBoolean(key, value).commit();
    }

    protected static boolean getBoolean(Context context, String key, boolean devValue) {
        return prefs(context).getBoolean(key, devValue);
    }

    protected static void putFlag(Context context, String key, boolean value) {
        putString2(context, key, value ? "1" : "0");
    }

    /**
     * A missing or empty value returns the caller's default. Any non-empty value other than "1"
     * counts as false.
     */
    protected static boolean getFlag(Context context, String key, boolean devValue) {
        String v = getString2(context, key, "");
        if (TextUtils.isEmpty(v)) {
            return devValue;
        }
        return v.equals("1");
    }

    // ~~~~~~~~~~~~~~~~~ 流程状态 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public static void setMainActiSkiped(Context context, boolean skiped) {
        putBoolean(context, KEY_MAIN_ACTIVITY_SKIPED, skiped);
    }

    public static boolean isMainActiSkiped(Context context) {
        return getBoolean(context, KEY_MAIN_ACTIVITY_SKIPED, false);
    }

    public static void updateShowUpdateTime(Context context) {
        putLong2(context, KEY_SHOW_UPDATE_LAST_TIME, System.currentTimeMillis());
    }

    /**
     * 是否需要弹框提醒升级: true once a day has passed since the last prompt (at once if none).
     */
    public static boolean isUpdateDue(Context context) {
        long lastShowUpdate = getLong2(context, KEY_SHOW_UPDATE_LAST_TIME, 0);
        return System.currentTimeMillis() - lastShowUpdate > 1000 * 3600 * 24;// 24小时后再弹框
    }

    public static void setNextClsList(Context context, String nextClsList) {
        putString2(context, KEY_NEXTCLSLIST, nextClsList);
    }

    public static String getNextClsList(Context context) {
        return getString2(context, KEY_NEXTCLSLIST, "");
    }

    private static final String KEY_BROKER_TG_INFO = "broker_tg_info";

    public static void setBrokerTgInfo(Context context, String qsId, String tgId, String tgName, String tgYyb) {
        // Stored as four "|"-joined fields.
        putString2(context, KEY_BROKER_TG_INFO, qsId + "|" + tgId + "|" + tgName + "|" + tgYyb);
    }

    public static TgDetail getBrokerTgInfo(Context context) {
        String tgInfo = getString2(context, KEY_BROKER_TG_INFO, "");
        if (TextUtils.isEmpty(tgInfo)) {
            return null;
        }
        String[] parts = tgInfo.split("\\|");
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

    public static void setBrokerEnv(Context context, String qsId, String value) {
        // One key per broker id. An unset key reads as "production".
        putString2(context, KEY_BROKER_ENV + qsId, value);
    }

    public static String getBrokerEnv(Context context, String qsId) {
        return getString2(context, KEY_BROKER_ENV + qsId, "production");
    }

    // ~~~~~~~~~~~~~~~~~ 用户与设备 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    private static final String KEY_USER_ID = "userid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_IP_ADDRESS = "ip_address";
    private static final String KEY_MAC = "mac";
    private static final String KEY_MAC_NEW = "mac_new";

    public static void setUserId(Context context, String userId) {
        putString2(context, KEY_USER_ID, userId);
    }

    public static String getUserId(Context context) {
        return getString2(context, KEY_USER_ID, "");
    }

    public static void setUsername(Context context, String username) {
        putString2(context, KEY_USERNAME, username);
    }

    public static String getUsername(Context context) {
        return getString2(context, KEY_USERNAME, "");
    }

    public static String getAppId(Context context) {
        return getString2(context, KEY_APP_ID, "");
    }

    public static void setAndroidId(Context context, String androidId) {
        putString2(context, KEY_ANDROID_ID, androidId);
    }

    public static String getAndroidId(Context context) {
        return getString2(context, KEY_ANDROID_ID, "");
    }

    public static void setImei(Context context, String imei) {
        putString2(context, KEY_IMEI, imei);
    }

    public static String getImei(Context context) {
        return getString2(context, KEY_IMEI, "");
    }

    public static void setIpAddress(Context context, String ipAddress) {
        putString2(context, KEY_IP_ADDRESS, ipAddress);
    }

    public static String getIpAddress(Context context) {
        return getString2(context, KEY_IP_ADDRESS, "");
    }

    public static void setMac(Context context, String mac) {
        putString2(context, KEY_MAC, mac);
    }

    public static String getMac(Context context) {
        return getString2(context, KEY_MAC, "");
    }

    public static void setMacNew(Context context, String mac) {
        putString2(context, KEY_MAC_NEW, mac);
    }

    public static String getMacNew(Context context) {
        return getString2(context, KEY_MAC_NEW, "");
    }

    private static final String KEY_FACE_DETECTION = "support_face_detection";

    /**
     * False until a recorder sees the first frame with a face and stores the support flag.
     */
    public static boolean isSupportFaceDetection(Context context) {
        return getFlag(context, KEY_FACE_DETECTION, false);
    }

    public static void enableSupportFaceDetection(Context context) {
        putFlag(context, KEY_FACE_DETECTION, true);
    }

    private static final String KEY_PERSONAL_INFO_DIALOG = "has_show_personal_info_dialog";

    public static void setHasShowPersonalInfoDialog(Context context, boolean shown) {
        putFlag(context, KEY_PERSONAL_INFO_DIALOG, shown);
    }

    public static boolean hasShowPersonalInfoDialog(Context context, boolean devValue) {
        return getFlag(context, KEY_PERSONAL_INFO_DIALOG, devValue);
    }

    private static final String KEY_PRIVACY_SHOWN = "has_show_privacy_dialog";

    public static void setHasShowPrivacyDialog(Context context, boolean shown) {
        putFlag(context, KEY_PRIVACY_SHOWN, shown);
    }

    public static boolean hasShowPrivacyDialog(Context context, boolean devValue) {
        return getFlag(context, KEY_PRIVACY_SHOWN, devValue);
    }

    private static final String KEY_EXIT_KILL = "exit_with_kill_process";

    public static void setExitWithKillProcess(Context context, boolean value) {
        putBoolean(context, KEY_EXIT_KILL, value);
    }

    public static boolean isExitWithKillProcess(Context context, boolean devValue) {
        return getBoolean(context, KEY_EXIT_KILL, devValue);
    }

    // ~~~~~~~~~~~~~~~~~ 测试或调试需要的功能 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    private static final String KEY_OPEN_LOG = "open_log";
    private static final String K_ERROR_LOCATION = "is_error_location";
    private static final String KEY_TEST_SERVER = "test_server"; // 打开或关闭测试环境
    private static final String KEY_OPEN_UMENG_LOG = "open_umeng_log";
    private static final String KEY_HEAD_LOG = "open_header_log";
    private static final String KEY_SIMPLE_VERSION = "is_simple_version";// 简单版本
    private static final String KEY_WHITE_DEVICE = "is_white_device";
    private static final String KEY_HTTP_CLIENT = "is_httpclient";// http client
    private static final String KEY_LEAK_CANARY = "is_enable_leak_cannary";
    private static final String KEY_UI_MONITOR = "isUiMonitor";
    private static final String KEY_UI_MONITOR_TIME = "ui_monitor_time";

    /**
     * Resets only the flag keys to "", so each falls back to its caller's default.
     */
    public static void clearFlags(Context context) {
        putString2(context, KEY_OPEN_LOG, "");
        putString2(context, KEY_TEST_SERVER, "");
        putString2(context, KEY_OPEN_UMENG_LOG, "");
        putString2(context, KEY_HEAD_LOG, "");
        putString2(context, KEY_SIMPLE_VERSION, "");
        putString2(context, KEY_WHITE_DEVICE, "");
        putString2(context, KEY_HTTP_CLIENT, "");
        putString2(context, KEY_PRIVACY_SHOWN, "");
    }

    public static void setOpenLog(Context context, boolean value) {
        putFlag(context, KEY_OPEN_LOG, value);
    }

    public static boolean isOpenLog(Context context, boolean devValue) {
        return getFlag(context, KEY_OPEN_LOG, devValue);
    }

    public static void setTestServer(Context context, boolean value) {
        putFlag(context, KEY_TEST_SERVER, value);
    }

    public static boolean isTestServer(Context context, boolean devValue) {
        return getFlag(context, KEY_TEST_SERVER, devValue);
    }

    public static void setOpenUmengLog(Context context, boolean value) {
        putFlag(context, KEY_OPEN_UMENG_LOG, value);
    }

    public static boolean isOpenUmengLog(Context context, boolean devValue) {
        return getFlag(context, KEY_OPEN_UMENG_LOG, devValue);
    }

    public static boolean isOpenHeaderLog(Context context, boolean devValue) {
        return getFlag(context, KEY_HEAD_LOG, devValue);
    }

    public static boolean isSimpleVersion(Context context, boolean devValue) {
        return getFlag(context, KEY_SIMPLE_VERSION, devValue);
    }

    public static void setWhiteDevice(Context context, boolean value) {
        putFlag(context, KEY_WHITE_DEVICE, value);
    }

    public static boolean isWhiteDevice(Context context, boolean devValue) {
        return getFlag(context, KEY_WHITE_DEVICE, devValue);
    }

    public static boolean isHttpclient(Context context, boolean devValue) {
        return getFlag(context, KEY_HTTP_CLIENT, devValue);
    }

    public static void setEnableLeakCannary(Context context, boolean value) {
        putFlag(context, KEY_LEAK_CANARY, value);
    }

    public static boolean isEnableLeakCannary(Context context, boolean devValue) {
        return getFlag(context, KEY_LEAK_CANARY, devValue);
    }

    public static void setLocationErrorEnabled(Context context, boolean value) {
        putFlag(context, K_ERROR_LOCATION, value);
    }

    public static boolean isErrorLocation(Context context, boolean devValue) {
        return getFlag(context, K_ERROR_LOCATION, devValue);
    }

    public static void setUiMonitor(Context context, boolean value) {
        putFlag(context, KEY_UI_MONITOR, value);
    }

    public static boolean isUiMonitor(Context context, boolean devValue) {
        return getFlag(context, KEY_UI_MONITOR, devValue);
    }

    public static void setUiMonitorTime(Context context, long value) {
        putLong2(context, KEY_UI_MONITOR_TIME, value);
    }

    public static long getUiMonitorTime(Context context, long devValue) {
        return getLong2(context, KEY_UI_MONITOR_TIME, devValue);
    }
}
