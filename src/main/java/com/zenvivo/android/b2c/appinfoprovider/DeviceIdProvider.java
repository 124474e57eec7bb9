/*
 * Supplies a device identifier through a lazily created singleton. The Android ID is preferred,
 * but a random hardware-style ID kept in shared preferences is used when it is empty, listed as
 * invalid, or shorter than 15 characters. getAndroidId reads the system value through PrivacyProxy
 * when the stored copy is older than a day or empty, saving it with a timestamp. It then keeps the
 * value in memory for the life of the instance. getDeviceId calls it and chooses between the two
 * IDs.
 */
package com.zenvivo.android.b2c.appinfoprovider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DeviceIdProvider {

    private static volatile DeviceIdProvider instance = null;

    private long androidIdTime = 0;
    private long hardwareIdTime = 0;
    /**
     * Holds the Android ID under key "3" once computed; no method here removes it, so later calls
     * on this instance skip both storage and the system.
     */
    private Map<String, String> idCache = new HashMap<>();

    public static DeviceIdProvider getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating one, and volatile makes the published
        // object fully built.
        if (instance == null) {
            synchronized (DeviceIdProvider.class) {
                if (instance == null) {
                    instance = new DeviceIdProvider();
                }
            }
        }
        return instance;
    }

    private List<PackageInfo> installedPackages = null;
    private List<PackageInfo> systemPackages = null;

    private AppInfoHolder holder = new AppInfoHolder();



    private static final List<String> invalidIds = Collections.unmodifiableList(Arrays.asList(
            "null", "9774d56d682e549c", "0000000000000000"));



    private boolean isInvalidId(@Nullable String id) {
        // An ID is invalid when empty, when it matches a listed value, or when it is under 15
        // characters; e.g. a 12-character string fails even if unlisted.
        if (TextUtils.isEmpty(id) || invalidIds.contains(id) || id.length() < 15) {
            return true;
        }
        return false;
    }

    private static final String DATA_FILE_NAME = "_app_info_provider_key";

    private static final String KEY_ANDROID_ID_TIME = "_app_info_provider_android_id";
    private static final String KEY_ANDROID_ID = "_app_info_provider_android_id_str";

    private static final String HARDWARE_ID_FILE = "hardwareinfo.dat";
    private static final String HARDWARE_ID_KEY = "sp_key_hardware_unique";
    private static final long VALUE_VALID_TIME = 1000 * 60 * 60 * 24L; // 1 day


    public static
    long getLong(Context context, String file, String key) {

        if (context == null)    return 0;
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
        if (sp == null || key == null)    return 0;
        return sp.getLong(key, 0);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        if (context == null)    return defValue;
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // With a context but a null key this returns null, not defValue.
        if (sp == null || key == null)    return null;
        return sp.getString(key, defValue);
    }

    /**
     *
     * @param context 上下文
     * @param file 文件名
     */
    public static void putLong(Context context, String file, String key, long value) {

        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(Context context, String file, String key, String value) {

        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取android_id
     * <p>
     * android id每隔一天触发一次获取，其余时间使用本地保存的值
     */
    @SuppressLint("HardwareIds")
    @Nullable
    public synchronized String getAndroidId(@NonNull Context context) {

        if (idCache.containsKey("3")) return idCache.get("3");

        long androidIdTime = getLong(context, DATA_FILE_NAME, KEY_ANDROID_ID_TIME);
        long currentTime = System.currentTimeMillis();
        String androidId = null;
        // The stored string is reused only within a day of being saved; e.g. saved 23 hours ago it
        // is reused, while 24 hours or more, or no saved time (0), forces a new read.
        boolean needrefresh = currentTime - androidIdTime >= VALUE_VALID_TIME;
        if (!needrefresh)
            androidId = getString(context, DATA_FILE_NAME, KEY_ANDROID_ID, "");
        // An empty stored value also forces a system read, and whatever that read returns is saved
        // with the current time without a validity check.
        if (TextUtils.isEmpty(androidId)) {

            androidId = PrivacyProxy.getSystemString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


            // 系统提供的
            putLong(context, DATA_FILE_NAME, KEY_ANDROID_ID_TIME, currentTime);
            putString(context, DATA_FILE_NAME, KEY_ANDROID_ID, androidId);
        }
        idCache.put("3", androidId);
        return androidId;
    }

    @NonNull
    private String createHardwareId() {
        // Produces "feef" plus 12 characters, each first choosing digit or a–f with even odds,
        // giving 16 lowercase hex-style characters that pass the length check.
        StringBuilder builder = new StringBuilder("feef");
        char ch = 0;
        for (int i = 0; i < 12; i++) {
            switch ((int) (Math.random() * 2.0)) {
                case 0:
                    ch = (char) ('0' + (int) (Math.random() * 10.0));
                    break;
                case 1:
                    ch = (char) ('a' + (int) (Math.random() * 6.0));
                    break;
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * 生成规则：首先判断android_id是否非法，和硬件id是否非法
     * 1、android_id不合法，用（硬件id）
     * (2)硬件id不合法，生成一个（feef + 12位随机字符)存储到本地
     * (3)硬件id合法，返回硬件id
     * 2、android_id合法，使用android_id
     */
    @NonNull
    public synchronized String getDeviceId(@NonNull Context context) {

        // step1: get android id
        String androidId = getAndroidId(context);

        // step2: check android id is ok ?
        if (isInvalidId(androidId)) {
            // step3: for android id is error, use hardware ID
            SharedPreferences sp = context.getSharedPreferences(HARDWARE_ID_FILE, Context.MODE_PRIVATE);
            // An empty stored value fails isInvalidId, so the first call without a valid Android
            // ID creates and saves a new ID.
            String hardwareId = sp.getString(HARDWARE_ID_KEY, "");

            // step4: check hardware id is no ok ?
            if (isInvalidId(hardwareId)) {
                // step5: for hardware id is error, use new hardware ID
                hardwareId = createHardwareId();
                // apply saves in the background while the new ID is returned at once, and later
                // calls read it back from the same file.
                sp.edit().putString(HARDWARE_ID_KEY, hardwareId).apply();
            }
            return hardwareId;
        } else {
            return androidId;
        }
    }
}
