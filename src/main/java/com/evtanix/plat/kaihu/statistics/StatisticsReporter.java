package com.evtanix.plat.kaihu.statistics;

import android.content.Context;

import com.evtanix.plat.kaihu.stat.StatsReporter;

import java.util.Map;

/**
 * The event statistics (stat.StatsReporter) under the names the step screens and the js bridge
 * use.
 */
public class StatisticsReporter extends StatsReporter {

    public static void report(Context context, String eventId, Map<String, String> params) {
        trackEventWithParams(context, eventId, params);
    }

    /** A page was shown: one event named after the page. */
    public static void reportPage(Context context, String page) {
        trackEvent(context, page);
    }

    public static void reportEvent(Context context, String type, String source, String message,
                                   Map<String, String> extra) {
        reportError(context, type, source, message, extra);
    }
}
