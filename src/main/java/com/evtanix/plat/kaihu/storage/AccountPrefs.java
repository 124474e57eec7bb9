/*
 * Saves and reads four string values by key through AppPaths.putString and AppPaths.getString; the
 * class holds no state of its own.
 */
package com.evtanix.plat.kaihu.storage;

import android.content.Context;

/**
 * The identity and branch the user entered in this opening, beside AppPaths in the
 * "kaihu_account" file.
 */
public class AccountPrefs {
    /**
     * Shared key constants keep each save and its read on the same entry; the two branch values
     * have setters but no getters here.
     */
    private static final String KEY_NAME = "user_name";
    private static final String KEY_ID_NUM = "id_num";
    private static final String KEY_BRANCH_NAME = "branch_name";
    private static final String KEY_BRANCH_CODE = "branch_code";

    public static void saveName(Context context, String name) {
        AppPaths.putString(context, KEY_NAME, name);
    }

    public static String getUserName(Context context) {
        return AppPaths.getString(context, KEY_NAME);
    }

    public static void saveIdNum(Context context, String idNum) {
        AppPaths.putString(context, KEY_ID_NUM, idNum);
    }

    public static String getIdCardNumber(Context context) {
        return AppPaths.getString(context, KEY_ID_NUM);
    }

    public static void saveBranchName(Context context, String name) {
        AppPaths.putString(context, KEY_BRANCH_NAME, name);
    }

    public static void saveBranchCode(Context context, String code) {
        AppPaths.putString(context, KEY_BRANCH_CODE, code);
    }
}
