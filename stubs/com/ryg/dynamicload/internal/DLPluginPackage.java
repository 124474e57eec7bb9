/*
 * Stand-in for the dynamic-load framework's loaded-package record (not served).
 */
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

public class DLPluginPackage {
    public String packageName;
    public String dexPath;
    public ClassLoader classLoader;
    public AssetManager assetManager;
    public Resources resources;
    public PackageInfo packageInfo;

    public DLPluginPackage(String dexPath, ClassLoader classLoader, AssetManager assetManager,
                           Resources resources, PackageInfo packageInfo) {
        this.packageName = packageInfo.packageName;
        this.dexPath = dexPath;
        this.classLoader = classLoader;
        this.assetManager = assetManager;
        this.resources = resources;
        this.packageInfo = packageInfo;
    }
}
