/* Stand-in for the AnyChat video SDK orientation sensor helper (vendor engine, not served): tracks whether it is on. */
package com.soltetra.anychat;

import android.content.Context;

public class AnyChatSensorHelper {
    private Context mContext;

    public void InitSensor(Context context) {
        mContext = context;
    }

    public void DestroySensor() {
        mContext = null;
    }
}
