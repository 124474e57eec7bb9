/*
 * Applies ProgressDownloadTask events to its dialog on the main looper. Code 0 installs the file
 * at the given path and closes the dialog, 1 sets the progress, and 2 shows a failure toast and
 * closes the dialog.
 */
package com.evtanix.plat.kaihu.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.plat.kaihu.util.FileIntents;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.R;

import java.io.File;

class ProgressHandler extends Handler {
    final ProgressDownloadTask task;

    ProgressHandler(ProgressDownloadTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:// 下载完成
                String url = (String) msg.obj;
                // msg.obj is used as the file path of the finished download.
                File fd = new File(url);
                FileIntents.installApk(task.context, fd);
                task.progressDialog.dismiss();
                break;
            case 1:// 更新进度
                int rate = (Integer) msg.obj;
                // The rate is on the 0 to 100 scale set by setMax(100).
                task.progressDialog.setProgress(rate);
                break;
            case 2:// 下载异常
                ToastUtil.showText(task.context, task.context.getString(R.string.download_fail));
                task.progressDialog.dismiss();
                break;
        }
    }
}
