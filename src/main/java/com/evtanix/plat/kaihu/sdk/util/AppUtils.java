/*
 * Static helpers that read build metadata from a bundled key=value asset, build and cache a device
 * identifier, open the Qs opening and Qs detail screens, and wrap common Android actions such as
 * dialing, SMS, the app market, network and package queries, and null-tolerant Intent and Bundle
 * reads. Every Qs opening entry point ends in openQsCore, which resets the session, saves the Qs,
 * records a click event and, only for H5 Qs, starts the plugin page through KaihuJumpManager.
 * getDeviceId works with the static cachedDeviceId and the ID stored in KaihuPrefs, so after one
 * successful call later calls return the stored value. Config lookups share the lazily loaded
 * configCache.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.MainActi;
import com.evtanix.plat.kaihu.sdk.activity.QsDetailActi;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.base.BasePluginActivity;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.config.PrefsHelper;
import com.evtanix.plat.kaihu.sdk.config.ScConfigHelper;
import com.evtanix.plat.kaihu.sdk.config.ScConfigHelper.ScData;
import com.evtanix.plat.kaihu.sdk.database.DbManager;
import com.evtanix.plat.kaihu.sdk.jump.Jump;
import com.evtanix.plat.kaihu.sdk.jump.JumpListener;
import com.evtanix.plat.kaihu.sdk.manager.ActivityMgr;
import com.evtanix.plat.kaihu.sdk.manager.KaihuJumpManager;
import com.evtanix.plat.kaihu.sdk.manager.QsConfigUtil;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.manager.QsRequestManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.view.ConfirmDialog;
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AppUtils {

    /**
     * Parsed contents of the kaihu_config asset, filled on first use by getConfigValue; it stays
     * null while the asset cannot be read, so each later lookup tries to load it again.
     */
    private static Map<String, String> configCache;

    /**
     * Returns the asset's value for key, or defValue when the asset is missing, the key is absent
     * or its value is empty; a line such as version_name= is never stored by loadConfigFile, so
     * the default wins.
     */
    private static String getConfigValue(Context con, String key, String defValue) {
        if (configCache == null) {
            configCache = loadConfigFile(con);
        }
        String value = null;
        if (configCache != null) {
            value = configCache.get(key);
        }
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return defValue;
    }

    public static String getVersionName(Context context) {
        // The bundled config overrides the literal only when checkLoginEnabled is true; otherwise
        // the config asset is not read here.
        if (SdkConfigFlags.checkLoginEnabled(context)) {
            return getConfigValue(context, "version_name", "V10.20.12");
        }
        return "V10.20.12";
    }

    public static String getBranchName() {
        return "master";
    }

    public static String getCommitHash() {
        return "a6edf18";
    }

    public static String getPackageTime(Context context) {
        // Same override rule as getVersionName: config value only when checkLoginEnabled is true.
        if (SdkConfigFlags.checkLoginEnabled(context)) {
            return getConfigValue(context, "package_time", "2025/08/21 14:38:53");
        }
        return "2025/08/21 14:38:53";
    }

    /**
     * In-process copy of the encoded device ID, without the optional wh prefix; getDeviceId sets
     * it after its fallback chain and reuses it only while it passes isValidDeviceId.
     */
    private static String cachedDeviceId;

    /**
     * 判断有无缓存的开户的券商
     */
    public static boolean hasCachedQs(Context con) {
        String[] qsIds = QsManager.getInstance().getQsIds();
        Cursor mCursor = DbManager.getInstance(con).queryHistory(qsIds);
        // A null cursor and a cursor with zero rows both mean no cached Qs; the cursor is closed
        // on both branches.
        if (mCursor != null && mCursor.getCount() != 0) {
            mCursor.close();
            return true;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return false;
    }

    // 判断字符串是否为空
    public static boolean isNullOrEmpty(String str) {
        // Besides null and empty, the literal four-character text in NULL_STRING also counts as
        // empty.
        return TextUtils.isEmpty(str) || NULL_STRING.equals(str);
    }

    /**
     * 可以被调用
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the ones
        // an implicit startActivity can reach; openMarket relies on this to skip intents nothing
        // can handle.
        return getPackageManager(context).queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    // 网络是否可以用
    public static boolean isNetworkAvailable(Context context) {
        // A null context or no active network gives false.
        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            try {
                networkInfo = conn.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * 执行跳转指令
     */
    public static void executeJump(Context con, Jump webData) {
        if (webData == null) {
            return;
        }
        // The listener argument is null, so the Jump reports no completion back to the caller.
        webData.execute(con, null);
    }

    /**
     * 打开券商开户页面
     */
    public static void openQs(final Context con, Qs qs, String from) {
        // Defaults to autoFillPhoneNum true, isReOpen false and no listener; openQs,
        // openQsWithOptions and openQsWithListener all end in openQsCore.
        openQsWithOptions(con, qs, from, true, false);
    }

    /**
     * 打开券商开户页面
     */
    public static void openQsWithOptions(final Context con, final Qs qs, String from, boolean autoFillPhoneNum, boolean isReOpen) {
        openQsWithListener(con, qs, from, autoFillPhoneNum, isReOpen, null);
    }

    /**
     * 打开券商开户页面，支持监听器回调
     */
    public static void openQsWithListener(final Context con, final Qs qs, final String from, final boolean autoFillPhoneNum, final boolean isReOpen, final JumpListener listener) {
        openQsCore(con, qs, from, listener);
    }

    public static void openQsIfAllowed(Context context, Qs qs) {
        // Qs id 59 is never opened here; the call is then a silent no-op.
        if (!"59".equals(qs.getQsId())) {
            openQs(context, qs, "");
        }
    }

    /**
     * 进入证券所券商详情页面
     */
    public static boolean openQsDetail(Context con, Qs qsDetail, String tab) {
        // On success the session is reset and the Qs saved before QsDetailActi starts with the Qs
        // id and tab; a null Qs shows a parameter-error toast and returns false.
        if (qsDetail != null) {
            resetSession(con);
            QsConfigUtil.saveQs(con, qsDetail);
            Intent intent = QsDetailActi.createIntent(con, qsDetail.getQsId(), tab);
            IntentUtil.startIntent(con, intent);
            return true;
        }
        ToastUtils.showToastRes(con, R.string.param_error);
        return false;
    }

    public static boolean openQsDetailById(Context con, String qsId, String tab) {
        // If findQs returns null, openQsDetail shows the error toast and returns false.
        Qs detail = QsManager.getInstance().findQs(qsId);
        return openQsDetail(con, detail, tab);
    }

    /**
     * Builds an Intent for MainActi with channel and app key from EventTracker config, the package
     * name, a fixed packver and platform, plus QsID, webid, action and username added through
     * KaihuJumpManager.putModelExtras, then hands it to jumpKhPlugin. onSuccess fires as soon as
     * the jump call returns, not when the page finishes; a null Qs gets onFailure.
     */
    private static void openH5Verification(final Context con, final Qs qs, final JumpListener listener) {
        if (qs != null) {
            Map<String, String> extraMap = new HashMap();
            extraMap.put("QsID", qs.getQsId());
            extraMap.put("webid", "PagePhoneVerification");
            extraMap.put("action", "ymtz");
            extraMap.put("username", "kaihu_app");

            Intent intent = new Intent(con, MainActi.class);
            intent.putExtra("channel", "gpkh_app_android_" + EventTracker.getConfigFirst(con));
            intent.putExtra("appKey", EventTracker.getConfigSecond(con));
            KaihuJumpManager.putModelExtras(intent, extraMap);
            String pkgName = con.getPackageName();
            intent.putExtra("packagename", pkgName);
            intent.putExtra("packver", "V10.20.12");
            intent.putExtra("platform", "gphone");
            KaihuJumpManager.jumpKhPlugin(con, intent);
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }

    }

    /**
     * 打开券商开户页面，支持监听器回调
     */
    private static void openQsCore(final Context con, final Qs qs, String from, final JumpListener listener) {
        // A null Qs fails early, before any session reset or event tracking.
        if (qs == null) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        // resetSession clears cached banks and pending requests left from any earlier Qs before
        // this one is saved and opened.
        resetSession(con);
        QsConfigUtil.saveQs(con, qs);
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", from);
        map.put("qsid", qs.getQsId());
        // 用户id
        ScData scData = ScConfigHelper.getScData(con);
        // userid is added only when sc data exists, so the event may carry only from and qsid.
        if (scData != null) {
            map.put("userid", scData.getUserId());
        }
        EventTracker.trackEventWithParams(con, "kh_click_qs_phone", map);
        // Only H5 Qs can be opened; any other Qs gets a toast and onFailure, although the click
        // event above has already been tracked.
        if (qs.isH5KH()) {
            openH5Verification(con, qs, listener);
        } else {
            ToastUtils.showToast(con, "参数错误");
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    // 跳转到应用市场
    public static void openMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setData(uri);
        if (canHandleIntent(context, intent)) {
            IntentUtil.startIntent(context, intent);
        }
    }

    // 从打包的配置文件获取信息
    private static Map<String, String> loadConfigFile(Context context) {
        // Keeps only lines that split on = into exactly two parts: a=b is stored, a=b=c and a lone
        // key are dropped, and a later duplicate key overwrites an earlier one. A null context or
        // any IOException gives null, which getConfigValue treats as no config; the reader is
        // closed in the finally block even when a read fails.
        if (context != null) {
            try {
                InputStream inputStream = context.getAssets().open("kaihu_config");
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                try {
                    String result = null;
                    Map<String, String> kaihuConfig = new HashMap();
                    while ((result = reader.readLine()) != null) {
                        String[] data = result.split("=");
                        if (data != null && data.length == 2) {
                            kaihuConfig.put(data[0], data[1]);
                        }
                    }
                    return kaihuConfig;
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 把字母变成数字
    public static String encodeLettersToDigits(String alphabet) {
        // Lower-cases the text, then maps the letter at alphabet index i to the digit (int)(i /
        // 2.6): a, b, c become 0, d, e, f become 1, and y, z become 9, so AbZ9 becomes 0099.
        // Digits and other characters pass through, and a letter once replaced is a digit, so a
        // later letter cannot change it again. Null or empty input is returned as is.
        if (TextUtils.isEmpty(alphabet)) {
            return alphabet;
        }
        alphabet = alphabet.toLowerCase();
        for (int i = 0; i < 26; i++) {
            char ch = (char) (('a') + i);
            if (alphabet.indexOf(String.valueOf(ch)) > -1) {
                alphabet = alphabet.replaceAll(ch + "", (char) ('0' + (int) ((float) i / 2.6f)) + "");
            }
        }
        return alphabet;
    }

    /**
     * 跳转到短信界面，并传递短信内容
     */
    public static void sendSms(Context context, String phoneNumber, String smsContent) {
        // Needs a non-null context and a phone number that is not blank after trim, otherwise
        // nothing happens; a null body is sent as empty text.
        if ((context != null) && (phoneNumber != null) && (!"".equals(phoneNumber.trim()))) {
            if (smsContent == null) {
                smsContent = "";
            }
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + phoneNumber));

            sendIntent.putExtra("sms_body", smsContent);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 从非activity中启动
            // resolveActivity checks for an SMS app first, so devices without one get a toast
            // instead of a failed launch.
            if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                IntentUtil.startIntent(context, sendIntent);
            } else {
                ToastUtils.showToast(context, "此手机不提供短信服务");
            }
        }
    }

    /**
     * Shows the number in a centred confirm dialog; only the call button dials, through dialPhone,
     * and an empty number shows nothing.
     */
    public static void showCallDialog(final Context context, final String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(context, false);
        confirmDialog.setMessageText(phone);
        confirmDialog.setMessageCentered(true);
        confirmDialog.setPositiveButton(R.string.text_call, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(context, phone);
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();
    }

    /**
     * Splits src on every occurrence of sign and drops trailing empty pieces: a,b,, with sign ,
     * gives [a, b], while a lone , gives null because nothing is left. Leading and inner empty
     * pieces stay, so ,a gives an empty string followed by a. Null src or sign gives null, and a
     * src without sign gives a one-element array holding src.
     */
    public static String[] splitString(String src, String sign) {
        String[] strToDeal = null;
        if (src != null && sign != null) {
            int signPlace = src.indexOf(sign);
            if (signPlace >= 0) {
                int signLength = sign.length();
                int beginPlace = 0;
                int endPlace = 0;
                Vector strCon = new Vector();
                do {
                    endPlace = src.indexOf(sign, beginPlace);
                    if (endPlace >= 0) {
                        strCon.addElement(src.substring(beginPlace, endPlace));
                        beginPlace = endPlace + signLength;
                    } else if (endPlace < 0) {
                        endPlace = src.length();
                        break;
                    }
                } while (endPlace >= 0);
                // The piece after the last separator is added only when it is non-empty; endPlace
                // was set to src.length() just before the break.
                if (beginPlace < src.length()) {
                    strCon.addElement(src.substring(beginPlace, endPlace));
                }
                int size;
                // Counts back over trailing empty strings; the loop has no body, only size
                // changes.
                for (size = strCon.size(); ((size > 0) && ("".equals(strCon.elementAt(size - 1)))); size--) {
                }
                if (size > 0) {
                    strToDeal = new String[size];
                    for (int i = 0; i < size; i++) {
                        strToDeal[i] = ((String) strCon.elementAt(i));
                    }
                }
            } else {
                strToDeal = new String[1];
                strToDeal[0] = src;
            }
        }
        return strToDeal;
    }

    /**
     * Chooses the unit by powers of 1024: under 1024 as whole bytes, then KB, MB, GB and TB with
     * two decimals, so 1536 gives 1.50KB. Values of 2^50 bytes and above return an empty string.
     * String.format uses the default locale, so the decimal separator can differ between devices.
     */
    public static String formatFileSize(long fileS) {
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = String.format("%dB", fileS);
        } else if (fileS < 1048576) {
            fileSizeString = String.format("%.2fKB", (float) fileS / 1024);
        } else if (fileS < 1073741824) {
            fileSizeString = String.format("%.2fMB", (float) fileS / 1048576);
        } else if (fileS < 1099511627776L) {
            fileSizeString = String.format("%.2fGB", (float) fileS / 1073741824);
        } else if (fileS < 1125899906842624L) {
            fileSizeString = String.format("%.2fTB", (float) fileS / 1099511627776L);
        }
        return fileSizeString;
    }

    //拨打电话
    public static void dialPhone(final Context con, String phoneNo) {
        // Hyphens are removed before the tel: URI is built, so 12-34 becomes 1234; ACTION_DIAL
        // opens the dialer with the number filled in and does not place the call, and launch
        // failures become a toast.
        if (!TextUtils.isEmpty(phoneNo)) {
            phoneNo = phoneNo.replace("-", "");
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                "tel:" + phoneNo));
        // NEW_TASK lets a non-Activity context start the dialer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            IntentUtil.startIntent(con, intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(con, "请确认您的设备可以拨打电话");
        }
    }

    /**
     * Same dialing steps as dialPhone, but the number comes from KaihuPrefs.getFixedId, falling
     * back to the default_customer_service_phone resource when that is empty.
     */
    public static void dialDefaultPhone(final Context con) {
        String phoneNo = KaihuPrefs.getFixedId(con);
        if (TextUtils.isEmpty(phoneNo)) {
            phoneNo = con.getString(R.string.default_customer_service_phone);
        }
        if (!TextUtils.isEmpty(phoneNo)) {
            phoneNo = phoneNo.replace("-", "");
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                "tel:" + phoneNo));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            IntentUtil.startIntent(con, intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(con, "请确认您的设备可以拨打电话");
        }
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId(Context con) {
        // Returns an empty string until the privacy dialog has been shown; after that a stored ID
        // in KaihuPrefs wins, and otherwise the ID is built, optionally prefixed and stored, so
        // later calls take the stored branch.
        Logger.debug("hegui", "getDeviceID");
        if (!KaihuPrefs.isPrivacyDialogShown(con, false)) {
            return "";
        }
        if (!TextUtils.isEmpty(KaihuPrefs.getDeviceId(con))) {
            Logger.debug("hegui", "获取缓存：deviceId " + KaihuPrefs.getDeviceId(con));
            Logger.debug("hegui", "1 " + cachedDeviceId);
            return KaihuPrefs.getDeviceId(con);
        }

        // Fallback order when the in-memory value is not valid: ANDROID_ID read through
        // PrivacyProxy, then the raw ID saved in hardwareinfo.dat, then a new 64-character value
        // of feef plus 60 random characters that is saved there for next time. Whichever source
        // wins goes through encodeUdid, so the cached value is 15 characters long.
        String udid = cachedDeviceId;

        if (!isValidDeviceId(udid)) {
            udid = PrivacyProxy.getSecureString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!isValidDeviceId(udid)) {
                udid = PrefsHelper.getString(con, "hardwareinfo.dat", "sp_key_hardware_unique", "");
            }
            if (!isValidDeviceId(udid)) {
                udid = "feef" + randomString(60);
                PrefsHelper.putString(con, "hardwareinfo.dat", "sp_key_hardware_unique", udid);
            }
            udid = encodeUdid(udid);
            cachedDeviceId = udid;
        }

        // The wh prefix is added after caching, so cachedDeviceId never holds it, while the
        // prefixed value is what gets stored and returned.
        if (SdkConfigFlags.getInstance(con).isNotifyEnabled()) {
            udid = "wh" + udid;
        }

        Logger.debug("hegui", "拿系统的：deviceId " + udid);
        KaihuPrefs.setDeviceId(con, udid);
        return udid;
    }

    /**
     * Digests twice with DigestUtil, keeps the first 15 characters and maps letters to digits; the
     * digest must be at least 15 characters long or substring throws.
     */
    public static String encodeUdid(String udid) {
        udid = encodeRepeated(udid, 2);
        udid = udid.substring(0, 15);
        return encodeLettersToDigits(udid);
    }

    /**
     * Valid means non-empty, not the text in NULL_STRING, not the value in INVALID_DEVICE_ID, and
     * at least 15 characters long, a floor that encodeUdid's 15-character output meets.
     */
    private static boolean isValidDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId) && !NULL_STRING.equals(deviceId)
                && !INVALID_DEVICE_ID.equals(deviceId)
                && deviceId.length() >= 15) {
            return true;
        }
        return false;
    }

    /**
     * Applies DigestUtil.digest count times, each round taking the previous result; a count of
     * zero or less still runs once, and null input returns null.
     */
    public static String encodeRepeated(String org, int count) {
        if (org == null) {
            return null;
        }
        int iterateCount = count;
        if (count <= 0) {
            iterateCount = 1;
        }
        String result = org;
        for (int i = 0; i < iterateCount; i++) {
            result = DigestUtil.digest(result);
        }
        return result;
    }

    /**
     * Clears the Qs manager's banks and cancels queued Qs requests; both open paths call this
     * before saving the newly chosen Qs.
     */
    public static void resetSession(Context con) {
        QsManager.getInstance().clearBanks();
        QsRequestManager.getInstance(con).cancelPendingTasks();
    }

    public static String getTopActivityName(Context context) {
        // Uses ActivityMgr's stack of plugin activities, not the system task; an empty string when
        // that stack has no top.
        BasePluginActivity topActivity = ActivityMgr.getInstance().getStackTopActivity();
        if (topActivity != null) {
            return topActivity.getClass().getSimpleName();
        }
        return "";
    }

    public static int getVersionCode(Context con) {
        try {
            PackageManager manager = getPackageManager(con);
            // Package info is read through PrivacyProxy; 0 is returned if the app's own package
            // cannot be found.
            PackageInfo info = PrivacyProxy.getPackageInfo(manager, con.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getAppVersionName(Context con) {
        try {
            PackageManager manager = getPackageManager(con);
            PackageInfo info = PrivacyProxy.getPackageInfo(manager, con.getPackageName(), 0);
            // An empty string replaces the version name on NameNotFoundException.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static PackageManager getPackageManager(Context con) {
        return con.getPackageManager();
    }

    /**
     * Any exception from the read, including the NullPointerException from a null bundle, gives
     * null; the Intent readers below follow the same pattern and return null or the given default.
     */
    public static Object getBundleObject(Bundle bundle, String key) {
        try {
            return bundle.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBundleString(Bundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bundle getSafeExtras(Intent intent) {
        try {
            return intent.getExtras();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSafeStringExtra(Intent intent, String key) {
        try {
            return intent.getStringExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static Uri getSafeData(Intent intent) {
        try {
            return intent.getData();
        } catch (Exception e) {
            return null;
        }
    }

    public static ComponentName getSafeComponent(Intent intent) {
        try {
            return intent.getComponent();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIntentAction(Intent intent) {
        try {
            return intent.getAction();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getSafeBooleanExtra(Intent intent, String key, boolean defaultValue) {
        try {
            return intent.getBooleanExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getSafeIntExtra(Intent intent, String key, int defaultValue) {
        try {
            return intent.getIntExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Each character is picked by a coin flip between a digit 0-9 and a letter a-f, so the output
     * only contains those 16 characters, for example 3fa0 for a size of 4; zero or negative sizes
     * give an empty string.
     */
    public static String randomString(int numSize) {
        if (numSize <= 0) {
            return "";
        }
        char ch = '\0';
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numSize; ++i) {
            switch ((int) (Math.random() * 2)) {
                case 0:
                    ch = (char) (48 + (int) (Math.random() * 10));
                    sb.append(ch);
                    break;
                case 1:
                    ch = (char) (97 + (int) (Math.random() * 6));
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 获取屏幕宽高,返回数组,index0是宽,index1是高
     */
    public static int[] getScreenSize(Context context) {
        WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Literal text that isNullOrEmpty and isValidDeviceId treat as no value.
     */
    private static final String NULL_STRING = "null";
    /**
     * A single ANDROID_ID value that isValidDeviceId rejects, sending getDeviceId on to its next
     * source.
     */
    private static final String INVALID_DEVICE_ID = "9774d56d682e549c";

    /**
     * Formats the current moment in the default time zone; a new SimpleDateFormat per call avoids
     * sharing one across threads, since that class is not thread-safe.
     */
    public static String getCurrentTime() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(now);
        return time;
    }
}
