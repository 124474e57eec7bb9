package com.evtanix.plat.kaihu.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evtanix.bull.plugininterface.BullShareInterface;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.sina.weibo.sdk.api.a.e_2;

import a.l.b.a.a.a.b_2;

public class WeiboShare {
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /** The Weibo sign-in token and the user's id. */
    public static class AuthInfo {
        private final String token;
        private final String uid;

        public AuthInfo(String token, String uid) {
            this.token = token;
            this.uid = uid;
        }

        /** From the values of Weibo's sign-in answer. */
        public AuthInfo(Bundle values) {
            this(values.getString("access_token"), values.getString("uid"));
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }
    }

    /**
     * Weibo sign-in: Weibo authorizes the app, its token is kept (ShareHelper) and the callback
     * gets 0; -1 when the user cancels, 1 when Weibo fails.
     */
    public static void login(final Activity activity, final ShareCallback callback) {
        createWeiboApi(activity).a(new b_2.AuthListener() {
            @Override
            public void onComplete(Bundle values) {
                ShareHelper.saveSinaAuthInfo(activity, new AuthInfo(values));
                callback.onResult(0);
            }

            @Override
            public void onCancel() {
                callback.onResult(-1);
            }

            @Override
            public void onError(Exception e) {
                callback.onResult(1);
            }
        });
    }

    /** Hands Weibo's answers that come back in an intent to the app. */
    public static e_2 createSsoHandler(Context context) {
        return new e_2(context, WEIBO_APP_KEY);
    }

    /** Weibo's sign-in for the activity. */
    public static b_2 createWeiboApi(Activity activity) {
        return new b_2(activity, WEIBO_APP_KEY);
    }

    public static void share(Context context, String content, String title, final ShareCallback callback) {
        BullShareInterface weiboInterface = PluginServiceBridge.getWeiboShareInterface();
        if (weiboInterface != null) {
            weiboInterface.weiboShareText(context, "", content, title, null, new PluginServiceBridge.ShareListenerAdapter(callback));
        } else {
            if (callback != null) {
                callback.onResult(-1);
            }
            ToastUtil.showToast(context, R.string.kh_share_wb_unavailable);
        }
    }
}
