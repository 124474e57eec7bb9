package com.evtanix.plat.kaihu.activity;

import android.content.Context;

import com.evtanix.plat.kaihu.manager.BuryPointLogger;

/**
 * The debug view of the action statistics: a window over the page that lists each event the
 * app records (see BuryPointLogger).
 */
public final class ActionStat {
    private ActionStat() {
    }

    public static void startDebugAction(Context context) {
        BuryPointLogger.getInstance().start(context);
    }
}
