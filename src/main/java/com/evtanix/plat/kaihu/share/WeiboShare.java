package com.evtanix.plat.kaihu.share;

import android.content.Context;

import com.evtanix.bull.plugininterface.BullShareInterface;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.util.ToastUtil;

public class WeiboShare {
    public static void share(Context context, String content, String title, final ShareCallback callback) {
        BullShareInterface weiboInterface = PluginServiceBridge.getWeiboShareInterface();
        if (weiboInterface != null) {
            weiboInterface.weiboShareText(context, "", content, title, null, new PluginServiceBridge.ShareListenerAdapter(callback));
        } else {
            if (callback != null) {
                callback.onResult(-1);
            }
            ToastUtil.showToast(context, 2131493526);
        }
    }
}
