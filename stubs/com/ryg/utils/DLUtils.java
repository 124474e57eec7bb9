/*
 * Stand-in for the dynamic-load framework's utilities (not served): reads an APK file's package
 * record through the package manager.
 */
package com.ryg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DLUtils {
    public static PackageInfo getPackageInfo(Context context, String apkFilepath) {
        return context.getPackageManager().getPackageArchiveInfo(apkFilepath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
    }
}
