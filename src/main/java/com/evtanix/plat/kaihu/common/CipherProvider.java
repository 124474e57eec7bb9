package com.evtanix.plat.kaihu.common;

import android.content.Context;

import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.storage.ScDataStore;

/**
 * The verified phone and secrets of the opening in progress. The phone is kept where AppPaths
 * reads it and also as the "last phone" the statistics read; other keys come from the "kaihu"
 * file (KaihuPrefs).
 */
public class CipherProvider extends KaihuPrefs {
    private static final String KEY_LAST_PHONE_NUM = "lastPhoneNum";
    private static final String KEY_PWD = "pwd";

    public static void savePhone(Context context, String phone) {
        AppPaths.savePhone(context, phone);
        putString(context, KEY_LAST_PHONE_NUM, phone);
    }

    public static String getPhone(Context context) {
        return AppPaths.getPhone(context);
    }

    public static void savePhoneNum(Context context, String phone) {
        savePhone(context, phone);
    }

    public static String getPhoneNum(Context context) {
        return getPhone(context);
    }

    public static void savePwd(Context context, String pwd) {
        putString(context, KEY_PWD, pwd);
    }

    /**
     * Clears the phone and password kept for the previous opening.
     */
    public static void resetState(Context context) {
        savePhone(context, "");
        savePwd(context, "");
    }

    /**
     * The phone cipher the host app passed at launch ("" when it passed none).
     */
    public static String getCipher(Context context) {
        ScDataStore.ScData data = ScDataStore.getScData(context);
        String cipher = data == null ? null : data.getAscode();
        return cipher == null ? "" : cipher;
    }

    /**
     * The H5 flow's cipher is the host's opening token ("" when none).
     */
    public static String getH5Cipher(Context context) {
        ScDataStore.ScData data = ScDataStore.getScData(context);
        String token = data == null ? null : data.getKhToken();
        return token == null ? "" : token;
    }
}
