/* Stand-in for the AnyChat video SDK audio helper (vendor engine, not served): plays and records nothing. */
package com.soltetra.anychat;

import android.content.Context;

public class AnyChatAudioHelper {
    public void SetContext(Context context) {
    }
}
