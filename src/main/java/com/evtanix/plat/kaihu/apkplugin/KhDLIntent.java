/*
 * Builds a DLIntent for a plugin activity from an ordinary intent: the target class name becomes
 * the plugin class, the plugin package is set, and the remaining intent fields are copied over.
 */
package com.evtanix.plat.kaihu.apkplugin;

import android.content.Context;
import android.content.Intent;

import com.ryg.dynamicload.internal.DLIntent;

import lib.plugin.loader.ClassLoaderHolder;

/**
 * desc  : 填充对应的Intent
 */

public class KhDLIntent extends DLIntent {
    public KhDLIntent(Context context, String pluginPkgName, Intent intent) {
        super();
        //fullTargetClass：为目标Activity的全类名，也是Intent启动Activity时的className
        String fullTargetClass = intent.getComponent().getClassName();
        setPluginClass(fullTargetClass);
        setPackage(pluginPkgName);
        fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES
                | Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE | Intent.FILL_IN_SOURCE_BOUNDS
                | Intent.FILL_IN_SELECTOR | Intent.FILL_IN_CLIP_DATA);
        // Overwrites the shared static loader on every construction, so the loader of the most
        // recent caller is the one held.
        ClassLoaderHolder.classLoader = context.getClassLoader();
        setExtrasClassLoader(ClassLoaderHolder.classLoader);
    }
}
