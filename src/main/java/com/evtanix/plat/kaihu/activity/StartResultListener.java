/*
 * Receives the permission outcome for StartActivity: when every required permission is granted it
 * initialises home data and continues the launch; otherwise the activity finishes.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.manager.HomeDataManager;
import com.evtanix.plat.kaihu.permission.PermissionManager;

class StartResultListener implements PermissionManager.PermissionCallback {
    final StartActivity activity;

    StartResultListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(PermissionManager.PermissionSet permissions) {
        if (permissions.allRequiredGranted(this.activity.that)) {
            HomeDataManager.getInstance().init(this.activity.that, null);
            this.activity.handleLaunch();
        } else {
            this.activity.finish();
        }

    }
}
