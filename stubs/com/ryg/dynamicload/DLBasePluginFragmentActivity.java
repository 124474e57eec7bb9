/*
 * Stand-in for the dynamic-load plug-in base (DL framework, not served). The app runs in internal
 * mode: started directly, so `that` and the proxy activity are the activity itself and mFrom is
 * FROM_INTERNAL.
 */
package com.ryg.dynamicload;

import androidx.fragment.app.FragmentActivity;

import com.ryg.dynamicload.internal.DLPluginManager;

public class DLBasePluginFragmentActivity extends FragmentActivity {
    public FragmentActivity that = this;
    protected FragmentActivity mProxyActivity = this;
    protected int mFrom = DLPluginManager.FROM_INTERNAL;
}
