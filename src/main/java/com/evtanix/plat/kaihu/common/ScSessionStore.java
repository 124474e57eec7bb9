package com.evtanix.plat.kaihu.common;

import android.content.Context;

import com.evtanix.plat.kaihu.storage.ScDataStore;

/**
 * The older name of storage.ScDataStore: the same cached launch data (ScData / ScQsData are the
 * inherited member classes).
 */
public class ScSessionStore extends ScDataStore {

    public static ScData getSession(Context context) {
        return getScData(context);
    }

    public static boolean hasSession() {
        return hasScData();
    }

    public static String getFlavor(Context context) {
        return getAppFlavor(context);
    }
}
