package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.H5KaihuBrowserActi;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.jump.JumpCallback;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.LocateManager;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.model.Qs;

import app.stat.LocationInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App, device, intent and broker-opening helpers of the older generation. Device and intent
 * answers come from CommonUtil / DeviceInfoUtil where those hold them.
 */
public class AppUtils {

    // ~~~~~~~~~~~~~~~~~ 版本 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public static String getVersionName(Context context) {
        return CommonUtil.getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return CommonUtil.getAppVersion(context);
    }

    /**
     * The host app's version name; "" when the host package is not installed.
     */
    public static String getHostVersionName(Context context) {
        PackageInfo info = getHostPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getHostVersionCode(Context context) {
        PackageInfo info = getHostPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getHostPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    com.evtanix.plat.kaihu.storage.ScDataStore.getPackageName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getGitCommit() {
        return CommonUtil.getSdkBuildId();
    }

    public static String getGitBranch() {
        return CommonUtil.getFeatureTag();
    }

    public static String getSvnVersion() {
        return CommonUtil.getSdkBuildId();
    }

    public static String getBuildTime(Context context) {
        return CommonUtil.getPackageTime(context);
    }

    /**
     * "name(code)" of this app, as the crash report shows it.
     */
    public static String getScVersion(Context context) {
        return CommonUtil.getVersionName(context) + "(" + CommonUtil.getVersionCode(context) + ")";
    }

    // ~~~~~~~~~~~~~~~~~ 设备 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public static String getDeviceId(Context context) {
        return DeviceInfoUtil.getUniqueDeviceId(context);
    }

    public static String getIpAddress(Context context) {
        return DeviceInfoUtil.getIpAddress(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceInfoUtil.getMacAddress(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return CommonUtil.isNetworkAvailable(context);
    }

    public static boolean hasWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean hasGravitySensor(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
    }

    public static boolean isHeadsetConnected(Context context) {
        return CommonUtil.isHeadsetConnected(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return CommonUtil.isPackageInstalled(context, packageName);
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getDisplaySize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Class name of the top task's activity; "" when it can't be read.
     */
    public static String getCurrentActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        }
        return "";
    }

    /**
     * The last located place (or the test location ConfigActivity stored when the error-location
     * switch is on) as coordinates; null when there is none. LocationInfo holds no address, so
     * needAddress changes nothing.
     */
    public static LocationInfo getLocation(Context context, boolean needAddress) {
        Location location = AppPrefs.isErrorLocation(context, false) ? AppPrefs.getLocation(context)
                : LocateManager.getInstance().getLastLocation();
        if (location == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        return info;
    }

    /**
     * Locating is off while the user has not granted a location permission.
     */
    public static boolean isLocateDisabled(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * H5 load errors are reported while logging is switched on.
     */
    public static boolean isErrorReportEnabled(Context context) {
        return AppPrefs.isOpenLog(context, false);
    }

    // ~~~~~~~~~~~~~~~~~ 时间 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public static String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    public static String getCreatedTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // ~~~~~~~~~~~~~~~~~ Intent / Bundle ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public static String getIntentString(Intent intent, String key) {
        return CommonUtil.getIntentStringExtra(intent, key);
    }

    public static String getIntentStringExtra(Intent intent, String key) {
        return CommonUtil.getIntentStringExtra(intent, key);
    }

    public static String getIntentAction(Intent intent) {
        return CommonUtil.getIntentAction(intent);
    }

    public static Uri getUriFromIntent(Intent intent) {
        return CommonUtil.getIntentData(intent);
    }

    public static int getInt(Bundle bundle, String key) {
        return CommonUtil.getIntBundle(bundle, key);
    }

    // ~~~~~~~~~~~~~~~~~ 跳转 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        IntentUtils.startIntent(context, H5KaihuBrowserActi.createIntent(context, url));
    }

    public static void performJump(Context context, Jump jump) {
        if (jump != null) {
            CommonUtil.loadWebData(context, jump);
        }
    }

    /**
     * Opens the host app's market page when the host to jump back to is not installed.
     */
    public static void handleAppNotInstalled(Context context, String packageName) {
        CommonUtil.openAppMarket(context, packageName);
    }

    public static void dialPhone(Context context) {
        CommonUtil.callHelpPhone(context);
    }

    public static void dialPhone(Context context, String phone) {
        CommonUtil.callPhone(context, phone);
    }

    /**
     * Calls the hot line of the broker with this id; a toast when the broker is unknown.
     */
    public static void dial(Context context, String qsId) {
        Qs qs = KaihuManager.getInstance().findQsLoose(qsId);
        if (qs == null || TextUtils.isEmpty(qs.getHotLine())) {
            ToastUtil.showText(context, "没有查找到对应券商");
            return;
        }
        CommonUtil.callPhone(context, qs.getHotLine());
    }

    public static boolean openQsDetail(Context context, String qsId, String tab) {
        Qs qs = KaihuManager.getInstance().findQsLoose(qsId);
        if (qs == null) {
            ToastUtil.showText(context, "没有查找到对应券商");
            return false;
        }
        QsManager.saveQs(context, qs);
        IntentUtils.startIntent(context, QsDetailActi.newIntent(context, qs.getQsId(), tab));
        return true;
    }

    public static void openAccount(Context context, Qs qs, String from) {
        openAccount(context, qs, from, true, false);
    }

    /**
     * Makes qs the current broker and opens its H5 opening page, through CommonUtil's opener when
     * the broker list holds it, so that the screens reading the current broker (QsMgr) find it; a
     * broker without one opens its detail page.
     */
    public static void openAccount(Context context, Qs qs, String from, boolean autoFillPhoneNum, boolean isReOpen) {
        openKaihu(context, qs, from, autoFillPhoneNum, isReOpen);
    }

    public static void jumpToQs(Context context, Qs qs, String from, boolean autoFillPhoneNum, boolean isReOpen) {
        openKaihu(context, qs, from, autoFillPhoneNum, isReOpen);
    }

    public static boolean openKaihu(Context context, Qs qs, String from, boolean autoFillPhoneNum, boolean isReOpen) {
        if (qs == null) {
            ToastUtil.showText(context, "没有查找到对应券商");
            return false;
        }
        QsManager.saveQs(context, qs);
        Logger.debug("AppUtils", "openKaihu " + qs.getQsId() + " from " + from
                + " autoFill " + autoFillPhoneNum + " reOpen " + isReOpen);
        BrokerInfo broker = com.evtanix.plat.kaihu.support.KaihuManager.getInstance().findQsByDesId(qs.getQsId());
        if (broker != null && broker.hasKhH5()) {
            CommonUtil.openQsPhoneWithOptions(context, broker, from, autoFillPhoneNum, isReOpen);
        } else if (qs.isH5KH() && qs.getH5Config() != null && !TextUtils.isEmpty(qs.getH5Config().getH5Url())) {
            IntentUtils.startIntent(context, H5KaihuBrowserActi.createIntent(context, qs.getH5Config().getH5Url()));
        } else {
            IntentUtils.startIntent(context, QsDetailActi.newIntent(context, qs.getQsId(), ""));
        }
        return true;
    }

    /**
     * Progress is looked up in the broker's own opening page.
     */
    public static void queryProgress(Context context, Qs qs) {
        openKaihu(context, qs, "query", true, true);
    }

    /**
     * After the broker query (answered or failed) the opening goes on, and the callback hears
     * whether it could start.
     */
    public static void proceedAfterQuery(BaseActivity activity, Context context, Qs qs, JumpCallback callback) {
        Context con = activity != null ? activity.that : context;
        boolean started = openKaihu(con, qs, "", true, false);
        if (callback != null) {
            if (started) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * Records the page the user reached for this broker as a page event.
     */
    public static void recordPage(Context context, String page, String qsId) {
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        map.put("page", page);
        map.put("qsid", qsId);
        com.evtanix.plat.kaihu.stat.StatUtil.recordWithMap(context, "kh_page_" + page, "0", map);
    }
}
