/*
 * Application that initializes the BullBundleManager singleton with itself as soon as the process
 * starts.
 */
package com.evtanix.bull;

import android.app.Application;

public class BullBundleHostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BullBundleManager.getInstance().init(this);
    }
}
