/*
 * Public entry point: init rejects a null context with IllegalArgumentException and passes the
 * rest to SdkInitializer, and getVersion returns the version string sent in token requests.
 */
package com.zenvivo.customSynthesize.library;

import android.content.Context;

public class SynthesizeSdk {

    public static void init(Context context, String appId, String appKey) {
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        SdkInitializer.initSdk(context, appId, appKey);
    }

    public static String getVersion() {
        return "1.3.9";
    }

}
