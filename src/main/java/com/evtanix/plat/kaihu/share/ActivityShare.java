/*
 * Share entry point whose constructor and share method both do nothing.
 */
package com.evtanix.plat.kaihu.share;

import android.app.Activity;

public class ActivityShare {
    public ActivityShare(Activity activity) {
    }

    public void share(String domain) {
        // no-op
    }
}
