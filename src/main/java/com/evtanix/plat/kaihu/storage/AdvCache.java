package com.evtanix.plat.kaihu.storage;

import android.content.Context;

/**
 * Ad data kept in the private "kaihu_adv" preferences beside the adv table; dropped with it when
 * the server is switched.
 */
public class AdvCache {
    static final String FILE_ADV = "kaihu_adv";

    public static void clear(Context context) {
        context.getSharedPreferences(FILE_ADV, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
