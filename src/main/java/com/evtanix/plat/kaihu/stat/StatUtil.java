package com.evtanix.plat.kaihu.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.stat.StatManager;

import com.evtanix.plat.kaihu.util.crash.CrashHandler;

/**
 * Event statistics of the "support" screens: an event id with its type ("0" click, "2" page,
 * "4" result...) and parameters, posted to the stats server through {@link StatManager}.
 */
public class StatUtil {
    private static boolean sdkStarted;

    /** Starts the stats session and the crash handler once per process, and posts the client data. */
    public static synchronized void initSdk(Context context) {
        if (sdkStarted || context == null) {
            return;
        }
        sdkStarted = true;
        CrashHandler.install(context.getApplicationContext());
        StatManager.start(context);
        StatManager.flush(context);
    }

    public static String getChannel(Context context) {
        return StatsReporter.getChannel(context);
    }

    /** The key the stats server knows this client by (its app key). */
    public static String getClientId(Context context) {
        return StatsReporter.getAppKey(context);
    }

    public static void recordWithMap(Context context, String eventId, String type, Map<String, String> params) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("type", type);
        StatManager.sendWithParams(context, eventId, all);
    }

    public static void recordEvent(Context context, String eventId, String type) {
        recordWithMap(context, eventId, type, null);
    }

    public static void onEvent(Context context, String eventId, String type, Map<String, String> params) {
        recordWithMap(context, eventId, type, params);
    }

    public static void recordError(Context context, String type, String source, String message,
                                   Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("source", source);
        params.put("message", message);
        recordWithMap(context, type, "4", params);
    }

    /** A js-bridge protocol the page called. */
    public static void recordProtocolAction(Context context, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        recordWithMap(context, "gpkh_cot_protocol", "0", params);
    }

    /** Whole seconds since startMillis, as text. */
    public static String getElapsedSeconds(long startMillis) {
        return String.valueOf((System.currentTimeMillis() - startMillis) / 1000);
    }
}
