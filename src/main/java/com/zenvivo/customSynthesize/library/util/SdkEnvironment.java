/*
 * Process-wide holder of a Context: the eager singleton keeps whatever init last received, and
 * getContext returns null until init is called.
 */
package com.zenvivo.customSynthesize.library.util;

import android.content.Context;

/**
 * Holds the application context handed to SynthesizeSdk.init.
 */
public class SdkEnvironment {

    private static final SdkEnvironment instance = new SdkEnvironment();
    private Context context;

    public static SdkEnvironment getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
