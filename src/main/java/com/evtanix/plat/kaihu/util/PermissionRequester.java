package com.evtanix.plat.kaihu.util;

import android.content.Context;

import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.permission.PermissionManager;

/**
 * PermissionManager's request under the name the web view and GJ photo task use.
 */
public class PermissionRequester {

    public static void request(Context context, PermissionManager.PermissionCallback callback, Permission[] permissions) {
        PermissionManager.getInstance().request(context, callback, permissions);
    }
}
