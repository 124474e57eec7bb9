/*
 * Sends the upload pages' permission requests to the single PermissionManager instance. One
 * overload passes the manager's own callback through. The other wraps a one-method callback that
 * runs only when the result set says every requested permission is granted.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;

import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.permission.PermissionManager;

/**
 * Permission requests of the upload pages, through PermissionManager.
 */
public class PermissionHelper {

    public static void request(Context context, PermissionManager.PermissionCallback callback, Permission[] permissions) {
        PermissionManager.getInstance().request(context, callback, permissions);
    }

    /**
     * The callback hears only of a request that ends with all permissions granted.
     */
    public static void request(final Context context, final PermissionCallback callback, Permission[] permissions) {
        // The anonymous wrapper captures context and callback, which is why both parameters are
        // final; allGranted is asked with the same context the request used.
        PermissionManager.getInstance().request(context, new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(PermissionManager.PermissionSet set) {
                if (set.allGranted(context)) {
                    callback.onPermissionGranted();
                }
            }
        }, permissions);
    }

    public static void requestPermissions(Context context, PermissionManager.PermissionCallback callback, Permission[] permissions) {
        // Resolves to the first overload because callback has the manager's type, so the full
        // result set reaches the caller unfiltered.
        request(context, callback, permissions);
    }

    public interface PermissionCallback {
        void onPermissionGranted();
    }
}
