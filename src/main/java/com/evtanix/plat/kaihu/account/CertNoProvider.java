package com.evtanix.plat.kaihu.account;

import android.content.Context;

import com.evtanix.plat.kaihu.storage.AccountPrefs;
import com.evtanix.plat.kaihu.storage.ClientCache;

/**
 * The identity the user confirmed in this opening (name and certificate number, as
 * IdentityConfirmActi saves them) and the opening's client id.
 */
public class CertNoProvider {

    public static String getCertNo(Context context) {
        return AccountPrefs.getIdCardNumber(context);
    }

    public static String getCertName(Context context) {
        return AccountPrefs.getUserName(context);
    }

    public static String getName(Context context) {
        return AccountPrefs.getUserName(context);
    }

    public static String getClientId(Context context) {
        return ClientCache.getClientId(context);
    }
}
