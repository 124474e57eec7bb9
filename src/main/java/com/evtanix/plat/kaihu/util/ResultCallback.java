/*
 * Permission callback that starts a bank-card scan with the stored context and listener only when
 * every requested permission is granted, otherwise doing nothing.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;

import com.evtanix.plat.kaihu.manager.BankCardScanner;
import com.evtanix.plat.kaihu.permission.PermissionManager;

final class ResultCallback implements PermissionManager.PermissionCallback {
    final Context context;
    final BankCardScanner.ScanListener callback;

    ResultCallback(Context context, BankCardScanner.ScanListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(PermissionManager.PermissionSet set) {
        if (set.allGranted(context)) {
            BankCardScanner.getInstance().startScan(context, callback);
        }
    }
}
