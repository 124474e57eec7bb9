package com.evtanix.bull.plugininterface;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the host app's share service interface (host bundle plug-in API). The host hands
 * an implementation in through its service registry; this declares only the members the kaihu
 * share classes call.
 */
public interface BullShareInterface {

    /** Result of a share: resultCode 0 is success; channel names the target. */
    interface ShareListener {
        void onResult(int resultCode, String channel);
    }

    void wxPyShareText(Context context, String content, String title, String url, String imgPath, ShareListener listener);

    void wxPyqShareText(Context context, String content, String title, String url, String imgPath, ShareListener listener);

    void shareImageAndText(int scene, String content, String title, Bitmap bmp, String url);

    void weiboShareText(Context context, String appKey, String content, String title, String imgPath, ShareListener listener);

    void qqShareText(Context context, String appName, String brief, String url, String imgPath, ShareListener listener);

    void qzoneShareText(Context context, String appName, String brief, String url, String imgPath, ShareListener listener);
}
