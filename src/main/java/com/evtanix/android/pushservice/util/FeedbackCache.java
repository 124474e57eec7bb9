/*
 * Stores feedback strings in a private preferences file as one string set under a single key, so a
 * string that is already stored is kept only once.
 */
package com.evtanix.android.pushservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Feedback records waiting to go to the push server, kept in prefs until sent.
 */
public class FeedbackCache {
    private static final String PREFS = "push_feedback_cache";
    private static final String KEY = "feedback";

    public static synchronized void save(Context context, String feedback) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The stored set is copied before adding, because the set that prefs returns must not be
        // changed in place; synchronized keeps two saves from losing each other's additions.
        Set<String> cached = new LinkedHashSet<>(prefs.getStringSet(KEY, new LinkedHashSet<String>()));
        cached.add(feedback);
        prefs.edit().putStringSet(KEY, cached).apply();
    }
}
