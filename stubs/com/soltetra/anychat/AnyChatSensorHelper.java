/* Stand-in for the AnyChat video SDK orientation sensor helper (vendor engine, not served): senses nothing. */
package com.soltetra.anychat;

import android.content.Context;

public class AnyChatSensorHelper {
    public void InitSensor(Context context) {
    }

    public void DestroySensor() {
    }
}
