package com.evtanix.plat.kaihu.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.stat.StatManager;

/**
 * Event statistics of the "manager" screens: each call is one event (or page log) posted to the
 * stats server through {@link StatManager}. The app key and channel come from the manifest
 * meta-data (UMS_APPKEY, KH_CHANNEL); without them the channel is the plug-in channel.
 */
public class StatsReporter {
    /** Key the channel is stored under in the package. */
    public static final String CHANNEL_KEY = "gupiaokaihu";
    /** Channel of the app when it runs as the host's plug-in. */
    public static final String PLUGIN_CHANNEL = "kaihu_plugin";

    private static String metaData(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppKey(Context context) {
        String key = metaData(context, "UMS_APPKEY");
        return key == null ? "" : key;
    }

    public static String getChannel(Context context) {
        String channel = metaData(context, "KH_CHANNEL");
        return TextUtils.isEmpty(channel) ? PLUGIN_CHANNEL : channel;
    }

    /** The channel the plug-in reports as (the app always runs as plug-in). */
    public static String getPluginName(Context context) {
        return getChannel(context);
    }

    public static String getChannelKey(Context context) {
        return CHANNEL_KEY;
    }

    public static void trackEvent(Context context, String eventId) {
        trackEventWithParams(context, eventId, null);
    }

    public static void logEvent(Context context, String eventId) {
        trackEventWithParams(context, eventId, null);
    }

    public static void trackEventWithParams(Context context, String eventId, Map<String, String> params) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        StatManager.sendWithParams(context, eventId, params);
    }

    /** A page comes to the front: its stay is counted from now. */
    public static void onCustomEvent(Context context, String page) {
        StatManager.markStart(context);
    }

    /** A page leaves the front: its stay since onCustomEvent is posted as an activity log. */
    public static void flushStatsFor(Context context, String page) {
        if (context == null || TextUtils.isEmpty(page)) {
            return;
        }
        StatManager.sendRequest(context, page);
    }

    public static void reportError(Context context, String type, String source, String message,
                                   Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("source", source);
        params.put("message", message);
        trackEventWithParams(context, type, params);
    }
}
