package com.evtanix.plat.kaihu.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtanix.bull.plugininterface.BullShareInterface;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

public class WechatShare {
	public static void share(Context context, int scene, String content, String title,
            Bitmap bmp, String url, ShareCallback callback) {
        if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {
            BullShareInterface wechatInterface = PluginServiceBridge.getWeixinShareInterface();
            if (wechatInterface != null) {
                if (bmp == null || bmp.isRecycled()) {
                    bmp = BitmapFactory.decodeResource(context.getResources(),
                            2131099828);
                }
                File jpgFile = new File(FileUtils.getImageDir(context), "shareImg.png");
                try {
                    FileOutputStream out = new FileOutputStream(jpgFile);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (PluginServiceBridge.hasMethod("wxPyqShareText")) {
                    if (2 == scene) {
                        wechatInterface.wxPyqShareText(context, content, title, url, jpgFile.getPath(), new PluginServiceBridge.ShareListenerAdapter(callback));
                    } else {
                        wechatInterface.wxPyShareText(context, content, title, url, jpgFile.getPath(), new PluginServiceBridge.ShareListenerAdapter(callback));
                    }
                } else {
                    bmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                    //目前没有这个回调,即使失败也是返回是成功的.
                    wechatInterface.shareImageAndText(scene, content, title, bmp, url);
                    if (callback != null) {
                        callback.onResult(0);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(-1);
                }
            }
        } else {
            ToastUtil.showToast(context, 2131493341);
        }
    }
}
