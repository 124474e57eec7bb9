package com.evtanix.plat.kaihu.manager;

import android.content.Context;

/**
 * The step router under the name the activity/ screens use; see {@link PageRouter}.
 */
public class ActivityStack2 extends PageRouter {
    private static ActivityStack2 instance;

    public static synchronized ActivityStack2 getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityStack2();
        }
        return instance;
    }
}
