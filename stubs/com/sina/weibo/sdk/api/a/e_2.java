/*
 * Stand-in for the Weibo SDK's share API, under the name the app calls it by (vendor share
 * service, not served). No Weibo client is here, so no intent carries a Weibo answer: a() handles
 * none.
 */
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.Intent;

public class e_2 {
    public e_2(Context context, String appKey) {
    }

    /** Hands a Weibo answer in the intent to the handler; false: the intent holds none. */
    public boolean a(Intent intent, Object handler) {
        return false;
    }
}
