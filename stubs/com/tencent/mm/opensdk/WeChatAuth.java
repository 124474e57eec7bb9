/*
 * Stand-in for the WeChat open SDK's sign-in (vendor sign-in service, not served): no WeChat
 * client is here, so authorize answers with an error on the main looper.
 */
package com.tencent.mm.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeChatAuth {

    /** Answer of a sign-in: the user's access token and open id. */
    public interface Listener {
        void onComplete(String accessToken, String openId);

        void onCancel();

        void onError(String message);
    }

    public static void authorize(Context context, String appId, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError("WeChat sign-in is not available"));
    }
}
