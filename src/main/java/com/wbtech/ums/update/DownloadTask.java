/*
 * Streams one HTTP GET into a local file on whatever thread calls run. It rejects any status other
 * than 200, copies the body in 8 KB chunks while reporting cumulative progress, then calls
 * onComplete. Any exception deletes the partial file and calls onError, and the connection is
 * disconnected on both paths.
 */
package com.wbtech.ums.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP(S) into info's dirPath/fileName on the calling thread, reporting
 * progress, completion or failure to its listener. A failed download leaves no file behind.
 */
public class DownloadTask implements Runnable {

    public interface DownloadListener {
        void onComplete();

        void onProgress(long writeLength, long contentLength);

        void onError();
    }

    private final DownloadInfo info;
    private final DownloadListener listener;

    public DownloadTask(DownloadInfo info, DownloadListener listener) {
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        File file = new File(info.getDirPath(), info.getFileName());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 is turned into an IOException, so it takes the same
            // cleanup path as a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            long contentLength = connection.getContentLengthLong();
            long written = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    // When the server sends no length, getContentLengthLong returns -1 and the
                    // total reported is the bytes written so far; e.g. two 8192-byte reads report
                    // (8192, 8192), then (16384, 16384).
                    listener.onProgress(written, contentLength > 0 ? contentLength : written);
                }
            }
            listener.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            listener.onError();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
