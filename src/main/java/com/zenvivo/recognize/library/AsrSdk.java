package com.zenvivo.recognize.library;

import android.content.Context;

/**
 * SDK 初始化工具类
 */
public class AsrSdk {

    /**
     * 初始化识别
     *
     * @param context 上下文 {@link Context}
     */
    public static final void init(Context context, String appId, String appKey) {
        // Only a null context is rejected here; an empty appId or appKey is logged and skipped in
        // SdkInitializer.
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        SdkInitializer.initSdk(context, appId, appKey);
    }

    /**
     * 返回SDK版本号
     *
     * @return SDK版本号
     */
    public static String getVersion() {
        return "2.6.6";
    }
}
