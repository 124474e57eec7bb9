package com.evtanix.plat.kaihu.view;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.permission.PermissionManager;
import com.evtanix.plat.kaihu.util.ToastUtil;

class ExpandWebViewPermissionCallback implements PermissionManager.PermissionCallback {
    final ExpandWebViewPermissionRequestTask owner;

    ExpandWebViewPermissionCallback(ExpandWebViewPermissionRequestTask expandWebViewPermissionRequestTask) {
        owner = expandWebViewPermissionRequestTask;
    }

    @Override
    public void onResult(PermissionManager.PermissionSet permissionSet) {
        // Every requested resource is granted only if all permissions were allowed. Otherwise the
        // request is denied and a toast is shown.
        if (permissionSet.allGranted(owner.chromeClient.outer.getContext())) {
            owner.request.grant(owner.request.getResources());
        } else {
            owner.request.deny();
            ToastUtil.showToastText(owner.chromeClient.outer.getContext(), owner.chromeClient.outer.getContext()
                    .getString(R.string.kaihu_need_permission));
        }
    }
}
