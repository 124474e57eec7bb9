/*
 * Stand-in for the dynamic-load framework's plug-in manager (not served). No code is loaded from
 * other APKs: the app is its own plug-in (internal mode). A package is known once loadApk has read
 * its archive, and the host's own package is always known. Starting a plug-in activity starts the
 * named class of this app with the intent's extras and flags.
 */
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
    public static final int FROM_INTERNAL = 0;
    public static final int FROM_EXTERNAL = 1;
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    public static final int START_RESULT_TYPE_ERROR = 3;

    private static DLPluginManager sInstance;
    private final Context mContext;
    private final Map<String, DLPluginPackage> mPackagesHolder = new HashMap<>();

    private DLPluginManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager(context);
        }
        return sInstance;
    }

    public DLPluginPackage loadApk(String dexPath) {
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            return null;
        }
        // The record holds the host's own class loader, assets and resources rather than ones
        // built from the archive as the framework does, so classes of the archive resolve only if
        // the host itself has them.
        DLPluginPackage pluginPackage = new DLPluginPackage(dexPath, mContext.getClassLoader(),
                mContext.getAssets(), mContext.getResources(), info);
        mPackagesHolder.put(info.packageName, pluginPackage);
        return pluginPackage;
    }

    public DLPluginPackage getPackage(String packageName) {
        DLPluginPackage pluginPackage = mPackagesHolder.get(packageName);
        if (pluginPackage == null && mContext.getPackageName().equals(packageName)) {
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
                pluginPackage = new DLPluginPackage(mContext.getApplicationInfo().sourceDir,
                        mContext.getClassLoader(), mContext.getAssets(), mContext.getResources(), info);
                mPackagesHolder.put(packageName, pluginPackage);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return pluginPackage;
    }

    public void clearPackage(String packageName) {
        mPackagesHolder.remove(packageName);
    }

    public int startPluginActivity(Context context, DLIntent dlIntent) {
        return startPluginActivityForResult(context, dlIntent, -1);
    }

    public int startPluginActivityForResult(Context context, DLIntent dlIntent, int requestCode) {
        String packageName = dlIntent.getPluginPackage();
        if (packageName == null || getPackage(packageName) == null) {
            return START_RESULT_NO_PKG;
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(dlIntent.getPluginClass(), false, mContext.getClassLoader());
        } catch (Exception e) {
            return START_RESULT_NO_CLASS;
        }
        // Any activity class passes this check, whereas the framework accepts only subclasses of
        // its two plug-in base activities, which it maps to its proxy activities.
        if (!Activity.class.isAssignableFrom(clazz)) {
            return START_RESULT_TYPE_ERROR;
        }
        Intent intent = new Intent(dlIntent);
        intent.setClass(context, clazz);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return START_RESULT_SUCCESS;
    }
}
