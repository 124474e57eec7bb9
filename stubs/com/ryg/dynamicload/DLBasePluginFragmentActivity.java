/*
 * Stand-in for the dynamic-load plug-in base (DL framework, not served). The app runs in internal
 * mode: started directly, so `that` is the activity itself, mFrom is FROM_INTERNAL and there is no
 * proxy activity.
 */
package com.ryg.dynamicload;

import androidx.fragment.app.FragmentActivity;

import com.ryg.dynamicload.internal.DLPluginManager;

public class DLBasePluginFragmentActivity extends FragmentActivity {
    public FragmentActivity that = this;
    protected FragmentActivity mProxyActivity;
    protected int mFrom = DLPluginManager.FROM_INTERNAL;
}
