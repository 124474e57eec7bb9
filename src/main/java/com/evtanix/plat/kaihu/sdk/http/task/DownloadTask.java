/*
 * Downloads one URL into a file with a GET request, writing first to "<path>.tmp" and renaming it
 * to the target path once the stream ends without cancellation. A listener receives progress in
 * percent steps, completion with the final path, cancellation, or an error code and message. If
 * the target already exists and deleteExist is false, completion is reported at once with no
 * request. The HTTP executor is either supplied or built by a factory, and the save path defaults
 * to an internal download file derived from the URL.
 */
package com.evtanix.plat.kaihu.sdk.http.task;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.http.HttpExecutor;
import com.evtanix.plat.kaihu.sdk.net.http.client.HttpExecutorFactory;
import com.evtanix.plat.kaihu.sdk.http.request.GetRequest;
import com.evtanix.plat.kaihu.sdk.http.request.HeaderRequest;
import com.evtanix.plat.kaihu.sdk.net.http.response.HttpResponse;
import com.evtanix.plat.kaihu.sdk.util.FileUtilsInternal;
import com.evtanix.plat.kaihu.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class DownloadTask {
    Context context;
    HttpExecutor client;
    DownloadListener listener;
    String url;
    String filePath;
    boolean resume;
    boolean cancelled;
    boolean deleteExist;
    Map<String, String> headers;
    /**
     * The last percent passed to the listener. It starts at 0, so the first report needs more than
     * 5 percent.
     */
    int lastPercent;

    public DownloadTask(Context context, String url, HttpExecutor client, String savePath) {
        // Throws NullPointerException for an empty URL as well as a null one.
        if (url == null || url.length() == 0) {
            throw new NullPointerException("Url must not be null!");
        }
        this.url = url;
        this.context = context;
        if (client == null) {
            this.client = createEngine(context);
        } else {
            this.client = client;
        }
        // A null or empty save path is replaced by a file location that FileUtilsInternal derives
        // from the URL.
        if ((savePath == null) || (savePath.length() == 0)) {
            File file = FileUtilsInternal.getInternalDownloadFile(this.context, url);
            this.filePath = file.getPath();
        } else {
            this.filePath = savePath;
        }
    }

    /**
     * Copies extra headers through addHeader, so an invalid name or value throws HeaderRequest's
     * exception before any request is sent.
     */
    private void addHeaders(HeaderRequest request) {
        if ((this.headers != null) && (this.headers.size() != 0)) {
            for (String key : this.headers.keySet()) {
                request.addHeader(key, this.headers.get(key));
            }
        }
    }

    /**
     * With resume on and an existing temp file, the request asks for bytes from its current
     * length, so a 5000-byte .tmp gives "bytes=5000-". With resume off, any old temp file is
     * deleted so the download starts from zero.
     */
    private void addRangeHeader(File file, HeaderRequest request) {
        if (this.resume) {
            if (file.exists()) {
                request.addHeader("RANGE", "bytes=" + file.length() + "-");
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    private void doDownload(boolean autoThrow)
            throws Exception {
        // The parent directory must exist before the FileOutputStream opens the temp file.
        ensureDirectory();
        File outFile = new File(this.filePath);
        if ((!outFile.exists()) || (this.deleteExist)) {
            String url = this.url;
            File tmpFile = new File(this.filePath + ".tmp");
            GetRequest request = new GetRequest(url);
            addHeaders(request);
            addRangeHeader(tmpFile, request);

            FileOutputStream out = null;
            InputStream in = null;
            try {
                HttpResponse response = this.client.execute3(request);
                int code = response.getStatusCode();
                // Only 200 and 206 count as success; any other status goes to onError with that code.
                if (code == 200 || code == 206) {
                    in = response.getInputStream();
                    // Cancellation is checked after the response arrives but before anything is
                    // written. The stream is nulled after closing so the finally block does not
                    // close it again.
                    if (this.cancelled) {
                        in.close();
                        in = null;
                        notifyCancel();
                        return;
                    }
                    // A length of -1 (unknown) turns off the length stop in the loop, and it also
                    // makes every computed percent negative, so notifyProgress never reports
                    // progress.
                    int length = (int) response.getContentLength();
                    Logger.debug("Download", "content len: " + length);
                    // The temp file is appended to only for 206 (partial content). A 200
                    // overwrites it, so a server that ignores the Range header still yields a
                    // whole file.
                    out = new FileOutputStream(tmpFile, code == 206);

                    int bytesWritten = 0;
                    int bytesIn = 0;
                    byte[] buf = new byte[2048];
                    // Reading stops at end of stream, on cancellation, or once the byte count
                    // already exceeds a known length.
                    while (((bytesWritten = in.read(buf)) != -1) && (length <= 0 || bytesIn <= length) && (!this.cancelled)) {
                        bytesIn += bytesWritten;
                        out.write(buf, 0, bytesWritten);
                        out.flush();

                        int percent = -1;
                        if (length != 0) {
                            // The long multiply keeps large byte counts from overflowing int. For
                            // example, length 10000 with bytesIn 2048 gives 20.
                            percent = (int) (bytesIn * 100L / length);
                        }
                        notifyProgress(percent);
                    }
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                    // Cancellation during the loop leaves the partial temp file in place, so a
                    // later resume can continue from its length.
                    if (this.cancelled) {
                        notifyCancel();
                        return;
                    }
                    // The temp file takes the target name only after both streams are closed.
                    tmpFile.renameTo(outFile);
                    notifyComplete(outFile.getPath());
                } else {
                    // The listener gets the HTTP status with a null message, and the temp file is
                    // left as it is.
                    notifyError(code, null);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                handleFailure(autoThrow, e);
            } catch (IOException e) {
                e.printStackTrace();
                handleFailure(autoThrow, e);
            } catch (Exception e) {
                e.printStackTrace();
                handleFailure(autoThrow, e);
            } finally {
                // Closes whatever an exception left open. A failure to close the input stream is
                // ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        } else {
            // An existing target counts as complete without any network request.
            notifyComplete(outFile.getPath());
        }
    }

    private HttpExecutor createEngine(Context context) {
        return HttpExecutorFactory.create(context, false);
    }

    private void ensureDirectory() {
        // A path with no separator gives -1 here, and substring then throws
        // StringIndexOutOfBoundsException. That exception is outside the try, so start reports it
        // as onError(-1, ...).
        int lastSlash = this.filePath.lastIndexOf(File.separator);
        String path = this.filePath.substring(0, lastSlash);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void notifyCancel() {
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    private void notifyError(int code, String msg) {
        if (this.listener != null) {
            this.listener.onError(code, msg);
        }
    }

    private void notifyProgress(int percent) {
        // Reports only when the percent rises by more than 5 over the last report. Starting from
        // 0, 6 is reported and the next report needs 12 or more. A final 100 is not reported when
        // the previous report was 95 or higher, though onComplete still follows.
        if (percent - this.lastPercent > 5) {
            this.lastPercent = percent;
            if (this.listener != null) {
                this.listener.onProgress(percent);
            }
        }
    }

    private void notifyComplete(String path) {
        if (this.listener != null) {
            this.listener.onComplete(path);
        }
    }

    private void handleFailure(boolean autoThrow, Exception e)
            throws Exception {
        // With autoThrow, the original exception goes back to the caller. Otherwise the listener
        // gets code -1 and the exception message, which may be null.
        if (autoThrow) {
            throw e;
        }
        notifyError(-1, e.getMessage());
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setDeleteExist(boolean deleteExist) {
        this.deleteExist = deleteExist;
    }

    public void start() {
        try {
            // Resetting the flag lets a task cancelled earlier run again. The download runs on the
            // calling thread, which blocks until it ends.
            this.cancelled = false;
            doDownload(false);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1, e.getMessage());
        }
    }

    /**
     * Callbacks run on whichever thread called start.
     */
    public static abstract interface DownloadListener {
        public abstract void onError(int code, String msg);

        public abstract void onComplete(String path);

        public abstract void onProgress(int percent);

        public abstract void onCancel();
    }
}
