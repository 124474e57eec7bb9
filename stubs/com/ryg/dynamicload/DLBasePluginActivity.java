/*
 * Stand-in for the dynamic-load plug-in base (DL framework, not served), internal mode only:
 * `that` is the activity itself and there is no proxy activity.
 */
package com.ryg.dynamicload;

import android.app.Activity;

import com.ryg.dynamicload.internal.DLPluginManager;

public class DLBasePluginActivity extends Activity {
    public Activity that = this;
    protected Activity mProxyActivity;
    protected int mFrom = DLPluginManager.FROM_INTERNAL;
}
