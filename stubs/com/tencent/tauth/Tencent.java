/*
 * Stand-in for the QQ open SDK's entry (vendor sign-in service, not served). No QQ client or QQ
 * sign-in server is here: login answers with an error, on the main looper. The token set on it
 * goes with the calls made with its QQToken.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        Tencent tencent = new Tencent();
        tencent.token.appId = appId;
        return tencent;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError("QQ sign-in is not available"));
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The app id and the signed-in user's token. */
    public static class QQToken {
        String appId;
        String accessToken;
        String expiresIn;
        String openId;
    }
}
