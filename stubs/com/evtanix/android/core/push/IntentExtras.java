package com.evtanix.android.core.push;

import android.content.Intent;

/**
 * Stand-in for the push core's intent keys (the push core is not available): the app id and user
 * id of a push command travel as the extras "app_id" and "user_id".
 */
public class IntentExtras {
    public static final String APP_ID = "app_id";
    public static final String USER_ID = "user_id";

    public static String getAppId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(APP_ID);
    }

    public static String getUserId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(USER_ID);
    }
}
