/*
 * Signs in with QQ and shares text to QQ or Qzone. login goes straight to the Tencent SDK and
 * stores the returned token through ShareHelper. shareToQq and shareToQzone normalise the URL,
 * then doShare hands the text, app name and a cached icon image to the QQ share plugin from
 * PluginServiceBridge. Results reach the caller through a ShareCallback.
 */
package com.evtanix.plat.kaihu.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evtanix.bull.plugininterface.BullShareInterface;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.tencent.sonic.sdk.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

public class QqShare {
    /**
     * App id passed to Tencent.createInstance on every getTencent call.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /** The QQ sign-in token. */
    public static class AuthInfo {
        private final String token;
        private final String expiresIn;
        private final String openId;

        public AuthInfo(String token, String expiresIn, String openId) {
            this.token = token;
            this.expiresIn = expiresIn;
            this.openId = openId;
        }

        public String getToken() {
            return token;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public String getOpenId() {
            return openId;
        }
    }

    /**
     * QQ sign-in: QQ authorizes the app, its token is kept (ShareHelper) and the callback gets 0;
     * -1 when the user cancels, 1 when QQ fails.
     */
    public static void login(final Activity activity, final ShareCallback callback) {
        getTencent(activity).login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The SDK response is cast to JSONObject; optString turns any missing key into an
                // empty string.
                JSONObject json = (JSONObject) response;
                ShareHelper.saveQqAuthInfo(activity, new AuthInfo(json.optString("access_token"),
                        json.optString("expires_in"), json.optString("openid")));
                // Every listener path calls callback without a null check, so login needs a
                // non-null callback.
                callback.onResult(0);
            }

            @Override
            public void onError(Object error) {
                callback.onResult(1);
            }

            @Override
            public void onCancel() {
                callback.onResult(-1);
            }
        });
    }

    public static Tencent getTencent(Context context) {
        return Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
    }

    /**
     * 分享文字信息到qq中
     * @param activity
     * @param brief
     * @param url
     * @param callback
     */
    public static void shareToQq(Activity activity, String brief, String url, ShareCallback callback) {
        String shareUrl = checkUrl(url);
        // Type 1 selects the QQ chat target in doShare.
        doShare(1, activity, brief, shareUrl, callback);
    }

    /**
     * 分享文字信息到qq空间中
     * @param activity
     * @param brief
     * @param url
     * @param callback
     */
    public static void shareToQzone(Activity activity, String brief, String url, ShareCallback callback) {
        String shareUrl = checkUrl(url);
        // Type 0 selects Qzone; doShare sends every type other than 1 there.
        doShare(0, activity, brief, shareUrl, callback);
    }

    private static String checkUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * 分享
     * @param type 1 分享到qq，其他分享到qq空间
     * @param activity
     * @param brief
     * @param url
     * @param callback
     */
    private static void doShare(int type, Activity activity, String brief, String url, ShareCallback callback) {
        BullShareInterface qqInterface = PluginServiceBridge.getQqShareInterface();
        // Without a plugin interface the callback gets -1 and the QQ-unavailable toast is shown.
        if (qqInterface != null) {
            // When QQ is not installed only a toast is shown; the callback is never called on this
            // path.
            if (AppUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
                String imgPath = saveShareImage(activity);
                String name = activity.getString(R.string.app_name);
                // The adapter forwards the plugin's share results to callback.
                PluginServiceBridge.ShareListenerAdapter listener = new PluginServiceBridge.ShareListenerAdapter(callback);
                if (type == 1) {
                    qqInterface.qqShareText(activity, name, brief, url, imgPath, listener);
                } else {
                    qqInterface.qzoneShareText(activity, name, brief, url, imgPath, listener);
                }
            } else {
                ToastUtil.showText(activity, "QQ客户端未安装");
            }
        } else {
            if (callback != null) {
                callback.onResult(-1);
            }
            ToastUtil.showToast(activity, R.string.kh_share_qq_unavailable);
        }
    }

    /**
     * qq空间分享没有图片提供对外图片在用
     * @param context
     * @return
     */
    private static String saveShareImage(Context context) {
        // The image is written once and reused while the file exists; the path is returned even if
        // writing failed.
        File jpgFile = new File(FileUtils.getImageDir(context), "qqShareImg.png");
        if (!jpgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kaihu_share_icon);
            try {
                FileOutputStream out = new FileOutputStream(jpgFile);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jpgFile.getPath();
    }
}
