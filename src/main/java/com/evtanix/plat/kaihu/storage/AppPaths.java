/*
 * Keeps the state of an account opening in progress in the private "kaihu_account" preferences
 * file, and every read and write of that file goes through prefs(). String getters default to ""
 * and flag getters to false. getMobiles differs: it reports "unset" for a missing value.
 * getReferrer also differs: it reads the "client" file and can return null. Writes use commit, so
 * they reach the disk before the call returns. clearStepData resets the file for a new opening but
 * keeps the verified phone, which also names the user's photo folder.
 */
package com.evtanix.plat.kaihu.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Data of the opening in progress, kept in the private "kaihu_account" preferences file: the
 * verified phone, the bank binding, re-upload and pending flags of the steps, the per-broker
 * "came back" flags and the user's photo folder.
 */
public class AppPaths {
    /**
     * Package-private, so other classes of the storage package can open the same file. Renaming it
     * would leave the data already stored on devices in the old file.
     */
    static final String FILE_ACCOUNT = "kaihu_account";

    /**
     * These key strings are what is saved on the device, so changing one makes the value already
     * stored under the old string unreachable. The phone key is package-private, so it can be read
     * from elsewhere in this package.
     */
    static final String KEY_PHONE = "phone";
    private static final String KEY_BANK_NO = "bank_no";
    private static final String KEY_BANK_ACCOUNT = "bank_account";
    private static final String KEY_MOBILE = "bank_mobile";
    private static final String KEY_HT_MOBILE = "ht_mobile";
    private static final String KEY_SERIAL_NO = "serial_no";
    private static final String KEY_LIMITED_CHANNEL = "limited_channel";
    private static final String KEY_ID_NAME = "id_name";
    private static final String KEY_VIDEO_PENDING = "video_pending";
    private static final String KEY_VIDEO_RETRY_PENDING = "video_retry_pending";
    private static final String KEY_IDCARD_REUPLOAD = "idcard_reupload";
    private static final String KEY_VIDEO_REUPLOAD = "video_reupload";
    private static final String KEY_BANK_REUPLOAD = "bank_reupload";
    private static final String KEY_PINGAN_BACK = "pingan_back";
    private static final String KEY_YINGTAI_BACK = "yingtai_back";
    private static final String KEY_CAIFU_BACK = "caifu_back";
    private static final String KEY_REFERRER_SHOWN = "referrer_shown";

    /**
     * Opened afresh on each call. The platform returns the same instance for a file name within a
     * process, so a value written through one call is seen by the next.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_ACCOUNT, Context.MODE_PRIVATE);
    }

    /**
     * Writes synchronously with commit. A null value removes the key, so a later getString returns
     * "".
     */
    static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as "", never null, so callers test with isEmpty rather than a null
     * check.
     */
    static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void savePhone(Context context, String phone) {
        putString(context, KEY_PHONE, phone);
    }

    public static String getPhone(Context context) {
        return getString(context, KEY_PHONE);
    }

    /**
     * Same value as getPhone.
     */
    public static String getPhoneNumber(Context context) {
        return getPhone(context);
    }

    public static String getBankNo(Context context) {
        return getString(context, KEY_BANK_NO);
    }

    public static String getBankAccount(Context context) {
        return getString(context, KEY_BANK_ACCOUNT);
    }

    public static String getMobile(Context context) {
        return getString(context, KEY_MOBILE);
    }

    /**
     * The mobile the user typed and the one the bank holds, in that order; "unset" for either
     * that is not known.
     */
    public static String[] getMobiles(Context context) {
        // Reads the file directly with "unset" as the default instead of getString's "", so an
        // absent key can be told apart from a stored empty string. For example, a stored phone
        // with the bank mobile never stored gives {phone, "unset"}.
        String input = prefs(context).getString(KEY_PHONE, "unset");
        String ht = prefs(context).getString(KEY_HT_MOBILE, "unset");
        return new String[]{input, ht};
    }

    public static String getSerialNo(Context context) {
        return getString(context, KEY_SERIAL_NO);
    }

    public static void saveLimitedChannel(Context context, String qsId) {
        putString(context, KEY_LIMITED_CHANNEL, qsId);
    }

    public static String getLimitedChannel(Context context) {
        return getString(context, KEY_LIMITED_CHANNEL);
    }

    public static void saveIdName(Context context, String name) {
        putString(context, KEY_ID_NAME, name);
    }

    public static void setVideoPending(Context context, boolean value) {
        putBoolean(context, KEY_VIDEO_PENDING, value);
    }

    public static boolean isVideoPending(Context context) {
        return getBoolean(context, KEY_VIDEO_PENDING, false);
    }

    public static void setVideoRetryPending(Context context, boolean value) {
        putBoolean(context, KEY_VIDEO_RETRY_PENDING, value);
    }

    public static boolean isVideoRetryPending(Context context) {
        return getBoolean(context, KEY_VIDEO_RETRY_PENDING, false);
    }

    public static void setIdCardReupload(Context context, boolean value) {
        putBoolean(context, KEY_IDCARD_REUPLOAD, value);
    }

    public static void setVideoReupload(Context context, boolean value) {
        putBoolean(context, KEY_VIDEO_REUPLOAD, value);
    }

    public static void setBankReupload(Context context, boolean value) {
        putBoolean(context, KEY_BANK_REUPLOAD, value);
    }

    public static void setPingAnBack(Context context, boolean value) {
        putBoolean(context, KEY_PINGAN_BACK, value);
    }

    public static void setYingTaiBack(Context context, boolean value) {
        putBoolean(context, KEY_YINGTAI_BACK, value);
    }

    public static void setCaiFuBack(Context context, boolean value) {
        putBoolean(context, KEY_CAIFU_BACK, value);
    }

    public static boolean isReferrerShown(Context context) {
        return getBoolean(context, KEY_REFERRER_SHOWN, false);
    }

    /**
     * The referrer number of the "client" file.
     */
    public static String getReferrer(Context context) {
        // Unlike the other getters of this class, this returns null when no referrer was stored.
        return ClientCache.getReferrerNo(context);
    }

    /**
     * True when the video is to be done again (set by setVideoReupload; a new registration clears it).
     */
    public static boolean needVideo(Context context) {
        // Defaults to false. clearStepData also resets it, because the flag lies in the same file.
        return getBoolean(context, KEY_VIDEO_REUPLOAD, false);
    }

    /**
     * Photo folder name of the current user: the verified phone, or "default" before there is one.
     */
    public static String getUserDirName(Context context) {
        // For example, phone "12345" gives the folder "12345". No phone, or an empty one, gives
        // "default", so photos taken before verification share one folder.
        String phone = getPhone(context);
        return TextUtils.isEmpty(phone) ? "default" : phone;
    }

    public static String getPhotoDirPath(Context context) {
        // A relative path with no base directory, e.g. "posture/default" before a phone is saved.
        return "posture/" + getUserDirName(context);
    }

    /**
     * Drops the step data of the previous opening (everything but the phone).
     */
    public static void clearStepData(Context context) {
        // The phone is read before clearing because clear() wipes it too.
        String phone = getPhone(context);
        // The Editor applies clear() before the other edits of the same commit, whatever their
        // order, so the phone put here survives. A phone that was never set comes back as an empty
        // string under the key.
        prefs(context).edit().clear().putString(KEY_PHONE, phone).commit();
    }
}
