package com.wbtech.ums.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Main-thread end of an upgrade download: 0 installs the downloaded APK, -1 drops the progress
 * notification and tells the user the download failed.
 */
class UpgradeHandler extends Handler {
    private final AppUpgradeService service;

    UpgradeHandler(AppUpgradeService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            service.installApk(service.downloadFile);
        } else if (msg.what == -1) {
            if (service.notificationManager != null) {
                service.notificationManager.cancel(100);
            }
            Toast.makeText(service, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
