package com.evtanix.plat.kaihu.base;

import android.content.Context;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.storage.ScDataStore;

/**
 * How this run is set up: as an SDK inside a host app (the host launched it with its launch data,
 * ScDataStore), and the simple version of the flow (the "simple version" switch of KaihuPrefs).
 */
public class FeatureFlags {

    public static boolean isSdkMode(Context context) {
        return ScDataStore.getScData(context) != null;
    }

    public static boolean isSimpleMode() {
        return KaihuPrefs.isSimpleVersion(KaihuApp.getAppContext(), false);
    }
}
