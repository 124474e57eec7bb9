package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.content.Intent;

/**
 * IntentUtil.startIntent under the name KaihuGuide uses.
 */
public class IntentLauncher {

    public static void startActivity(Context context, Intent intent) {
        IntentUtil.startIntent(context, intent);
    }
}
