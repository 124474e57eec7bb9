/*
 * Stand-in for the dynamic-load framework's activity loader (not served): holds the resources a
 * hosted plug-in activity would use; read by reflection only.
 */
package com.ryg.dynamicload.loader;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class DLActivityLoader {
    private AssetManager mAssetManager;
    private Resources mResources;
    private Resources.Theme mTheme;
}
