/*
 * Delivers download results from a PluginUpgrader to its callback on the looper given at
 * construction, and calls cancel() on the task after a success or an error.
 */
package com.evtanix.plat.kaihu.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DownloadHandler extends Handler {
    final PluginUpgrader task;

    DownloadHandler(PluginUpgrader task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 1 passes msg.obj as a string to onSuccess, 2 unboxes an Integer rate, and 3 reports
        // error -1 with an empty message; any other code is ignored.
        switch (msg.what) {
            case 1:// 下载完成
                if(task.callback != null){
                    task.callback.onSuccess(String.valueOf(msg.obj));
                }
                task.cancel();
                break;
            case 2:// 更新进度
                int rate = (Integer) msg.obj;
                if(task.callback != null){
                    task.callback.onProgress(rate);
                }
                break;
            case 3:// 下载异常
                if(task.callback != null){
                    task.callback.onError(-1, "");
                }
                task.cancel();
                break;
        }
    }
}
