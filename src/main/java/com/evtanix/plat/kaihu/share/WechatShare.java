/*
 * Signs in with WeChat and shares content through the WeChat share plugin. login stores the token
 * returned by WeChatAuth through ShareHelper. share checks that WeChat is installed and that a
 * plugin interface exists, then writes the bitmap (or the app icon) to a PNG file. It uses the
 * plugin's text-share methods when they are present, and otherwise a bitmap-based call.
 */
package com.evtanix.plat.kaihu.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtanix.bull.plugininterface.BullShareInterface;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.tencent.mm.opensdk.WeChatAuth;

import java.io.File;
import java.io.FileOutputStream;

public class WechatShare {
    /**
     * App id handed to WeChatAuth.authorize in login.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /** The WeChat sign-in token. */
    public static class AuthInfo {
        private final String accessToken;
        private final String openId;

        public AuthInfo(String accessToken, String openId) {
            this.accessToken = accessToken;
            this.openId = openId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getOpenId() {
            return openId;
        }
    }

    /**
     * WeChat sign-in: WeChat authorizes the app, its token is kept (ShareHelper) and the callback
     * gets 0; -1 when the user cancels, 1 when WeChat fails.
     */
    public static void login(final Activity activity, final ShareCallback callback) {
        WeChatAuth.authorize(activity, WECHAT_APP_ID, new WeChatAuth.Listener() {
            @Override
            public void onComplete(String accessToken, String openId) {
                ShareHelper.saveWeChatAuthInfo(activity, new AuthInfo(accessToken, openId));
                // The callback is called without a null check on every path, so login needs a
                // non-null callback.
                callback.onResult(0);
            }

            @Override
            public void onCancel() {
                callback.onResult(-1);
            }

            @Override
            public void onError(String message) {
                callback.onResult(1);
            }
        });
    }

	public static void share(Context context, int scene, String content, String title,
            Bitmap bmp, String url, ShareCallback callback) {
        // If WeChat is missing only a toast is shown and callback is not called.
        if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {
            BullShareInterface wechatInterface = PluginServiceBridge.getWeixinShareInterface();
            if (wechatInterface != null) {
                // A null or recycled bitmap is replaced by the app's share icon, since compressing
                // a recycled bitmap fails.
                if (bmp == null || bmp.isRecycled()) {
                    bmp = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.kaihu_share_icon);
                }
                // shareImg.png is rewritten on each call; a write failure is only printed and the
                // path is still passed on.
                File jpgFile = new File(FileUtils.getImageDir(context), "shareImg.png");
                try {
                    FileOutputStream out = new FileOutputStream(jpgFile);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the plugin has wxPyqShareText, scene 2 goes to it and every other scene
                // goes to wxPyShareText, both with the file path and a listener adapter.
                if (PluginServiceBridge.hasMethod("wxPyqShareText")) {
                    if (2 == scene) {
                        wechatInterface.wxPyqShareText(context, content, title, url, jpgFile.getPath(), new PluginServiceBridge.ShareListenerAdapter(callback));
                    } else {
                        wechatInterface.wxPyShareText(context, content, title, url, jpgFile.getPath(), new PluginServiceBridge.ShareListenerAdapter(callback));
                    }
                } else {
                    // Forces 150 by 150 pixels regardless of the source aspect ratio, with
                    // filtering on.
                    bmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                    //目前没有这个回调,即使失败也是返回是成功的.
                    wechatInterface.shareImageAndText(scene, content, title, bmp, url);
                    if (callback != null) {
                        callback.onResult(0);
                    }
                }
            } else {
                if (callback != null) {
                    // With no plugin interface the callback gets -1 and no toast is shown.
                    callback.onResult(-1);
                }
            }
        } else {
            ToastUtil.showToast(context, R.string.kh_share_wx_not_installed);
        }
    }
}
