/*
 * Downloads one URL to a local file on the calling thread and reports progress, success, failure
 * or cancellation through an optional DownloadListener. start clears the cancel flag and runs
 * download. If the target already exists and deleteExist is off, download reports success without
 * a request; otherwise it streams the GET response into a "<path>.tmp" file and renames that file
 * to the target. The cancelled, lastPercent and listener fields are shared between the copy loop
 * and the notify helpers, so the listener must be set before start.
 */
package app.net.task;

import android.content.Context;

import app.http.client.HttpClientFactory;
import app.http.client.HttpExecutor;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.http.response.HttpResponse;

import com.evtanix.plat.kaihu.util.FileUtils2;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * HTTPClient下载文件的实现类，提供下载中，下载成功，下载失败监听器回调，  支持断点续传下载
 */
public class FileDownloader {

    /**
     * 下载文件回调接口
     */
    public static interface DownloadListener {
        /**
         * 下载失败回调函数
         * @param errcode
         * @param errmsg
         */
        public void onFailure(int errcode, String errmsg);

        /**
         * 下载成功回调函数
         * @param filePath
         */
        public void onSuccess(String filePath);

        /**
         * 下载过程中回调函数
         * @param percent
         */
        public void onProgress(int percent);

        /**
         * 下载取消
         */
        public void onCancelled();
    }

    /**
     * 要下载的资源地址
     */
    String url;

    /**
     * Target path; when the constructor receives a null or empty path, it is derived from the URL
     * through FileUtils2.getDownloadFile.
     */
    String filePath;

    /**
     * When false (the default), an existing target file is reported as success without any
     * request.
     */
    boolean deleteExist;

    /**
     * 是否支持断点续传
     */
    boolean resume;

    /**
     * 自定义请求头参数
     */
    Map<String,String> headers;

    /**
     * 详见DownloadListener
     */
    DownloadListener listener;

    /**
     * HTTP请求执行器
     */
    HttpExecutor httpEngine;

    /**
     * 是否取消
     */
    boolean cancelled;

    /**
     * Last percent reported to onProgress, used to throttle progress callbacks.
     */
    int lastPercent;
    Context context;

    /**
     * A null or empty URL fails at once with NullPointerException, and a null executor is replaced
     * by a client from HttpClientFactory.
     */
    public FileDownloader(Context context, String url, HttpExecutor httpEngine, String filePath) {
        if (url == null || url.length() == 0) {
            throw new NullPointerException("Url must not be null!");
        }
        this.url = url;
        this.context = context;
        if (httpEngine == null){
            httpEngine = createDefaultEngine(context);
        }
        this.httpEngine = httpEngine;
        if (filePath == null || filePath.length() == 0) {
            this.filePath = FileUtils2.getDownloadFile(this.context, url).getPath();
        } else {
            this.filePath = filePath;
        }
    }

    private HttpExecutor createDefaultEngine(Context context){
        return HttpClientFactory.createClient(context, false);
    }

    /**
     * 创建存储路径
     */
    private void ensureDirectory() {
        // The path must contain File.separator; everything before its last occurrence is created
        // with mkdirs when missing.
        int pos = filePath.lastIndexOf(File.separator);
        String dir = filePath.substring(0, pos);
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * 下载过程中回调通知
     * @param percent
     */
    private void notifyProgress(int percent) {
        // Only a rise of more than five points is reported: with lastPercent 0, a percent of 5 is
        // skipped and 6 is reported, after which the next report needs 12 or more.
        if (percent - lastPercent > 5) {
            lastPercent = percent;
            if (listener != null) {
                listener.onProgress(percent);
            }
        }
    }

    /**
     * 下载失败回调通知
     * @param errcode
     * @param errmsg
     */
    private void notifyError(int errcode, String errmsg) {
        if (listener != null) {
            listener.onFailure(errcode, errmsg);
        }
    }

    /**
     * 下载资源的http header设置
     * @param request
     */
    private void addHeaders(HttpRequest request) {
        if (headers != null && headers.size() != 0) {
            for (String key : headers.keySet()) {
                request.addHeader(key, headers.get(key));
            }
        }
    }

    /**
     * 设置是否支持断点续传下载
     *
     * @param tmpFile
     * @param request
     */
    private void setupResume(File tmpFile, HttpRequest request) {
        // With resume on, an existing temp file's length becomes the Range start, so 4096 bytes
        // gives "bytes=4096-". With resume off, a leftover temp file is deleted so the download
        // starts from zero.
        if (resume) {
            if (tmpFile.exists()) {
                request.addHeader("RANGE", "bytes=" + tmpFile.length() + "-");
            }
        } else {
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * 下载成功回调通知
     */
    private void notifySuccess(String filePath) {
        if (listener != null) {
            listener.onSuccess(filePath);
        }
    }

    /**
     * 下载具体实现
     * @param throwExcept
     * @throws Exception
     */
    private void download(boolean throwExcept) throws Exception {
        InputStream in = null;
        FileOutputStream out = null;
        ensureDirectory();
        File dest = new File(filePath);
        if (dest.exists() && !deleteExist) {
            notifySuccess(dest.getPath());
            return;
        }

        String url = this.url;
        File tmpFile = new File(filePath + ".tmp");
        GetRequest request = new GetRequest(url);
        addHeaders(request);
        setupResume(tmpFile, request);

        try {
            HttpResponse response = httpEngine.execute(request);
            int code = response.getStatusCode();
            // Any status other than 200 or 206 is reported as a failure, with the status as errcode
            // and a null message.
            if (code != 200 && code != 206) {
                notifyError(code, null);
                return;
            }
            in = response.getInputStream();
            if (cancelled){
                in.close();
                notifyCancelled();
                return;
            }
            // With a 206 response this is the length of the remaining range, so percentages
            // measure only the resumed part.
            int contentLength = (int)response.getContentLength();
            KaiHuLogger.debug("Download",  "content len: " + contentLength);
            // Appends to the temp file only on 206 Partial Content, meaning the server honoured
            // the Range header; a 200 response rewrites the file from the start.
            out = new FileOutputStream(tmpFile, code == 206);
            byte[] buffer = new byte[1024 * 2];
            int count = 0, length = -1;
            while ((length = in.read(buffer)) != -1) {
                if (contentLength > 0 && count > contentLength){
                    break;
                }
                if (cancelled){
                    break;
                }
                count += length;
                out.write(buffer, 0, length);
                out.flush();
                if (contentLength != 0){
                    // count * 100L is computed in long to avoid int overflow; for example, 1,000
                    // of 4,000 bytes gives 25.
                    notifyProgress((int) ((count * 100L) / contentLength));
                }
            }
            in.close();
            in = null;
            out.close();
            out = null;
            // A cancel during the loop leaves the partial temp file in place and skips the rename.
            if (cancelled){
                notifyCancelled();
                return ;
            }
            tmpFile.renameTo(dest);
            notifySuccess(dest.getPath());
        } catch (Exception ex){
            ex.printStackTrace();
            handleException(throwExcept, ex);
        } finally {
            // Closes streams left open when an exception skipped the normal close calls above.
            if (in != null){
                try{
                    in.close();
                }catch (IOException e){
                }
            }
            if (out != null){
                try{
                    out.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * 发生异常时的异常处理回调
     * @param throwExcept
     * @param ex
     * @throws Exception
     */
    private void handleException(boolean throwExcept, Exception ex) throws Exception {
        // When throwExcept is true, the caller receives the exception instead of a callback.
        if (throwExcept){
            throw ex;
        } else {
            notifyError(-1, ex.getMessage());
        }
    }

    /**
     * 取消下载后回调
     */
    private void notifyCancelled() {
        if (listener != null){
            listener.onCancelled();
        }
    }

    /**
     * 设置下载监听器
     * @param listener
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setDeleteExist(boolean flag){
        deleteExist = flag;
    }

    /**
     * 开始下载
     */
    public void start() {
        try {
            // Resets cancelled before each run, so the download loop starts uncancelled.
            cancelled = false;
            download(false);
        } catch (Exception ex){
            ex.printStackTrace();
            notifyError(-1, ex.getMessage());
        }
    }

}
