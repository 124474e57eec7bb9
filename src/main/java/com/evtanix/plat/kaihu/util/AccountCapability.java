package com.evtanix.plat.kaihu.util;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;

/**
 * Which passwords of the trading account the user may reset, as the identity check of the
 * forgotten-password page found them: the trade password and the fund (zijin) password.
 */
public class AccountCapability {
    private static final String KEY_TRADE_PWD = "wt_trade_pwd_open";
    private static final String KEY_ZIJIN_PWD = "wt_zijin_pwd_open";

    public static void saveTradePwdCheck(Context context, boolean open) {
        KaihuPrefs.putString(context, KEY_TRADE_PWD, String.valueOf(open));
    }

    public static void saveZijinPwdCheck(Context context, boolean open) {
        KaihuPrefs.putString(context, KEY_ZIJIN_PWD, String.valueOf(open));
    }

    public static boolean isJiaoyiOpen(Context context) {
        return Boolean.parseBoolean(KaihuPrefs.getString(context, KEY_TRADE_PWD, "false"));
    }

    public static boolean isZijinOpen(Context context) {
        return Boolean.parseBoolean(KaihuPrefs.getString(context, KEY_ZIJIN_PWD, "false"));
    }
}
