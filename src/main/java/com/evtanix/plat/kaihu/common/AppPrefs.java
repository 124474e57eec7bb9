/*
 * Adds to the KaihuPrefs helpers the values older callers read and write: user id and name
 * aliases, the last phone number, SDK parameter text, a saved location and a set of on/off
 * switches. All go through KaihuPrefs' putString and getString, so they share its storage;
 * booleans are kept as the strings "1" and "0", and the location as JSON text.
 */
package com.evtanix.plat.kaihu.common;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older name of the "kaihu" preferences: the same file and keys as KaihuPrefs (all of whose
 * statics it inherits), plus the members only the older callers use. The ths user id and name are
 * saved under the keys KaihuPrefs and getUserid read.
 */
public class AppPrefs extends KaihuPrefs {

    /**
     * These key strings are what sit in the stored file; renaming one leaves values saved under
     * the old key unread.
     */
    private static final String KEY_LAST_PHONE_NUM = "lastPhoneNum";
    private static final String KEY_H5_KH_PN = "h5_kh_pn";
    private static final String KEY_SDK_PARAMER_INFO = "sdk_paramer_info";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_SDK_URL = "sdk_url_enabled";
    private static final String KEY_SDK_UPDATE = "sdk_update_enabled";
    private static final String KEY_PURE_JUMP = "pure_jump_enabled";
    private static final String KEY_QS_INFO_POLLING = "qs_info_polling_enabled";
    private static final String KEY_BROKER_INFO_NULL = "broker_info_null";
    private static final String KEY_BROKER_RESULT_NULL = "broker_result_null";
    private static final String KEY_TRANSFER_AMOUNT = "transfer_amount_enabled";

    public static void saveThsUserId(Context context, String userId) {
        setUserId(context, userId);
    }

    public static void saveThsUserName(Context context, String userName) {
        setUsername(context, userName);
    }

    public static String getUserid(Context context) {
        return getUserId(context);
    }

    public static void setLastPhoneNum(Context context, String num) {
        putString(context, KEY_LAST_PHONE_NUM, num);
    }

    public static String getLastPhoneNum(Context context) {
        // An empty string is passed as the default for a number never saved.
        return getString(context, KEY_LAST_PHONE_NUM, "");
    }

    public static String getH5KhPn(Context context) {
        return getString(context, KEY_H5_KH_PN, "");
    }

    public static void setSdkParamerInfo(Context context, String info) {
        putString(context, KEY_SDK_PARAMER_INFO, info);
    }

    public static String getSdkParamerInfo(Context context) {
        return getString(context, KEY_SDK_PARAMER_INFO, "");
    }

    /**
     * Kept in the "result" shape that Location.initizlize reads.
     */
    public static void saveLocation(Context context, Location location) {
        // A null location is stored as an empty string, which getLocation turns back into null.
        if (location == null) {
            putString(context, KEY_LOCATION, "");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // The location's own JSON sits under "result", e.g. {"result":{...}}, since that is
            // the key the reader expects.
            json.put("result", location.toJson());
            putString(context, KEY_LOCATION, json.toString());
        } catch (JSONException e) {
            // If building the JSON fails, an empty string overwrites any earlier location so a
            // later read returns null rather than a stale place.
            putString(context, KEY_LOCATION, "");
        }
    }

    public static Location getLocation(Context context) {
        String saved = getString(context, KEY_LOCATION, "");
        // Nothing saved, or the empty string left by saveLocation, yields null.
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            Location location = new Location();
            // Text that is not valid JSON, or that initizlize rejects with a JSONException, yields
            // null instead of a partly filled location.
            location.initizlize(new JSONObject(saved));
            return location;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Resets the debug flags, as KaihuPrefs.clear. */
    public static void clearLogFlags(Context context) {
        clear(context);
    }

    public static void setSdkUrlEnabled(Context context, boolean value) {
        // Each switch is written as "1" for true and "0" for false through putString; every setter
        // that follows keeps the same pattern.
        putString(context, KEY_SDK_URL, value ? "1" : "0");
    }

    public static void setSdkUpdateEnabled(Context context, boolean value) {
        putString(context, KEY_SDK_UPDATE, value ? "1" : "0");
    }

    public static void setPureJumpEnabled(Context context, boolean value) {
        putString(context, KEY_PURE_JUMP, value ? "1" : "0");
    }

    public static void setQsInfoPollingEnabled(Context context, boolean value) {
        putString(context, KEY_QS_INFO_POLLING, value ? "1" : "0");
    }

    public static void setBrokerInfoNull(Context context, boolean value) {
        putString(context, KEY_BROKER_INFO_NULL, value ? "1" : "0");
    }

    public static void setBrokerResultNull(Context context, boolean value) {
        putString(context, KEY_BROKER_RESULT_NULL, value ? "1" : "0");
    }

    public static void setTransferAmountEnabled(Context context, boolean value) {
        putString(context, KEY_TRANSFER_AMOUNT, value ? "1" : "0");
    }
}
