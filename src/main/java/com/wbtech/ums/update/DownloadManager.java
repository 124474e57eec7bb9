package com.wbtech.ums.update;

/**
 * Runs downloads; download() returns when the file is complete or has failed.
 */
public class DownloadManager {
    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(DownloadInfo info, DownloadTask.DownloadListener listener) {
        new DownloadTask(info, listener).run();
    }
}
