/*
 * Stand-in for the dynamic-load framework's host proxy activity (not served). The app never runs
 * hosted here; the class exists for the reflective look-ups the app makes on it.
 */
package com.ryg.dynamicload.proxy;

import androidx.fragment.app.FragmentActivity;

import com.ryg.dynamicload.loader.DLActivityLoader;

public class DLFragmentActivityProxy extends FragmentActivity {
    protected FragmentActivity mRemoteActivity;
    private DLActivityLoader impl;
}
