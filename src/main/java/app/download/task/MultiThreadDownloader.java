/*
 * Downloads one URL to a local file and reports progress, success, error or cancellation through a
 * DownloadListener, on the thread that calls start(). A file already at the target path counts as
 * done unless forceDownload is set. If the server answers 200 with a body over 2 MiB and more than
 * one thread is set, RangeWorker tasks fetch byte ranges into the same file while start()'s thread
 * polls them. Otherwise the body is streamed into a .tmp file that is renamed when complete.
 */
package app.download.task;

import android.content.Context;
import android.util.Log;

import app.net.client.HttpClientFactory;
import app.net.client.HttpStack;
import app.net.request.DownloadRequest;
import app.net.request.HeaderRequest;
import app.http.response.HttpResponse;

import com.evtanix.plat.kaihu.util.FileUtilsInternal;
import com.evtanix.plat.kaihu.util.TaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;


public class MultiThreadDownloader {
    /**
     * Values of 0 or 1 keep the single-stream path; the split path needs more than 1.
     */
    int threadCount =0;//多线程,默认开启单线程

    Context context;
    HttpStack httpClient;
    String url;
    String filePath;
    DownloadListener listener;
    Map<String,String> headers;
    volatile boolean cancelled;
    boolean forceDownload;

    int lastProgress;

    public MultiThreadDownloader(Context context, String url, HttpStack httpClient, String filePath) {
        if(url == null || url.length() == 0)
            throw new NullPointerException("Url must not be null!");
        this.url=url;

        this.context=context;
        if(null==httpClient)
            this.httpClient=createHttpClient(this.context);
        else
            this.httpClient=httpClient;
        if(filePath == null || filePath.length() == 0)
            //没有传入文件路径,则根据url生成下载文件路径
            this.filePath= FileUtilsInternal.getDownloadFileByHash(this.context, url).getPath();
        else
            this.filePath=filePath;
    }

    /**
     * The path must contain a separator: with none, lastIndexOf returns -1 and substring(0, -1)
     * throws.
     */
    private void ensureParentDir() {
        int pos = filePath.lastIndexOf(File.separator);
        String parentDir = filePath.substring(0,pos);
        File dir = new File(parentDir);
        if(!dir.exists())
            dir.mkdirs();
    }

    private void notifyCancel () {
        if(null!=listener)
            listener.onCancel();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Resets the cancel flag so the instance can be started again. Exceptions escaping doDownload,
     * such as from ensureParentDir, become an onError call with code -1.
     */
    public void start() {
        try {
            cancelled=false;
            doDownload(false);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1, e.getMessage());
        }

    }

    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * When true, a leftover .tmp file is resumed with a RANGE header; when false it is deleted
     * before each request.
     */
    boolean rangeSupported;
    /**
     * backgroundDownload chooses whether failures inside the request are rethrown to the caller or
     * reported to the listener; start() passes false.
     */
    private void doDownload(boolean backgroundDownload) throws Exception {
        ensureParentDir();

        FileOutputStream fos = null;
        InputStream is = null;
        File downloadFile = new File(filePath);
        if(downloadFile.exists() && !forceDownload) {
            notifySuccess(downloadFile.getPath());
            return;
        }
        String requestUrl;
            requestUrl=url;
        File tmpFile = new File(filePath+".tmp");
        DownloadRequest request = new DownloadRequest(requestUrl);
        applyHeaders(request);
        addRangeHeader(tmpFile, request);

        try {
            HttpResponse response = this.httpClient.execute(request);
            // 206 is accepted alongside 200 because a resumed request asks for a byte range. Any
            // other status goes to onError with the status code and a null message.
            if(response.getStatusCode()!=200 && response.getStatusCode()!=206) {
                notifyError(response.getStatusCode(),null);
                return;
            }
            int contentLen = (int) response.getContentLength();
            Log.d("Download","content len: "+contentLen);

            //多线程方式
            if(response.getStatusCode()==200 && contentLen>(1<<21) && threadCount>1) {
                // The full-body response serves only to learn the length. Its stream is closed and
                // each worker issues its own ranged request; 1<<21 is 2,097,152 bytes, so a body
                // of exactly 2 MiB stays single-stream.
                response.getInputStream().close();
                // Ranges are inclusive and contiguous. For 3,000,000 bytes and 3 threads the range
                // is 1,000,000, so the workers get 0-1,000,000, 1,000,001-2,000,000 and
                // 2,000,001-2,999,999. The last worker absorbs any remainder of the division.
                int range = contentLen/threadCount;
                // Workers write into the final file directly at their offsets, so an old copy is
                // removed first; the .tmp file plays no part on this path.
                if(downloadFile.exists())
                    downloadFile.delete();
                RangeWorker[] workers = new RangeWorker[threadCount];
                for(int ii=0;ii<threadCount;ii++) {
                    int rangeStart = ii*range;
                    int rangeEnd=(ii+1)*range;
                    if(ii!=0)
                        rangeStart++;

                    if(ii==threadCount-1) {
                        rangeEnd = contentLen-1;
                    }
                    workers[ii] = new RangeWorker(rangeStart,rangeEnd,downloadFile);
                    TaskRunner.execute(workers[ii]);
                }

                boolean allFinished = false;
                boolean error = false;
                // Polls every 100 ms and sums the bytes written so far as progress. The loop ends
                // when every worker has completed, when any has failed, or when cancel() is
                // called.
                while (!allFinished && !cancelled) {
                    int progress = 0;
                    allFinished = true;
                    for(RangeWorker worker:workers) {
                        progress+=worker.bytesWritten;
                        if(!worker.completed) {
                            allFinished=false;
                        }
                        if(worker.failed) {
                            allFinished=true;
                            error=true;
                            break;
                        }
                    }
                    // The 100L keeps the product in long, so 1,500,000 of 3,000,000 bytes gives 50
                    // without int overflow.
                    notifyProgress((int) (progress*100L/contentLen));
                    if(!allFinished)
                        Thread.sleep(100);
                }

                if(!error && !cancelled){
                    notifySuccess(downloadFile.getPath());
                    return;
                }
                // On failure or cancellation the workers are told to stop. The file is deleted
                // only after each one has completed or failed, so none is still writing into it.
                for(RangeWorker worker:workers) {
                    worker.stopped=true;
                }
                for(RangeWorker worker:workers) {
                    while(!worker.completed && !worker.failed)
                        Thread.sleep(100);
                }
                downloadFile.delete();
                if(cancelled) {
                    notifyCancel();
                } else
                    notifyError(-1, "");
                return;
            }

            is = response.getInputStream();
            if(cancelled) {
                is.close();
                notifyCancel();
                return;
            }
            fos = new FileOutputStream(tmpFile);
            byte[] buf = new byte[2048];
            int count = 0;
            int total = 0;
            // With an unknown length (0 or less) the stream is read to its end and progress stays
            // 0. Otherwise reading also stops once the running total passes contentLen.
            while((count = is.read(buf)) != -1 && (contentLen <= 0 || total <= contentLen)) {
                if(cancelled) break;
                total += count;
                fos.write(buf, 0, count);
                fos.flush();
                notifyProgress(contentLen > 0 ? (int) (total*100L/contentLen) : 0);
            }

            is.close();
            fos.close();

            // A cancel mid-stream leaves the partial .tmp file, which a later run deletes or
            // resumes depending on rangeSupported.
            if(cancelled) {
                notifyCancel();
                return;
            }
            tmpFile.renameTo(downloadFile);
            notifySuccess(downloadFile.getPath());
        } catch(IOException e) {
            e.printStackTrace();
            handleError(backgroundDownload, e);

        } catch(Exception e) {
            e.printStackTrace();
            handleError(backgroundDownload, e);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleError(boolean backgroundDownload, Exception e) throws Exception{
        if(backgroundDownload)
            throw e;
        notifyError(-1, e.getMessage());
    }

    /**
     * Example: a 1000-byte .tmp file with rangeSupported set adds RANGE: bytes=1000-, so the
     * server continues from byte 1000.
     */
    private void addRangeHeader(File downloadFile,HeaderRequest request) {
        if(rangeSupported) {
            if(downloadFile.exists()) {
                request.addHeader("RANGE","bytes="+downloadFile.length()+"-");
            }
        } else {
            if(downloadFile.exists())
                downloadFile.delete();
        }
    }

    private void applyHeaders(HeaderRequest request) {
        if(null==headers || headers.size()==0)
            return;
        for(String key:headers.keySet()) {
            request.addHeader(key,headers.get(key));
        }
    }

    private void notifySuccess(String filepath) {
        if(null!=listener)
            listener.onSuccess(filepath);
    }

    private void notifyError(int code, String message) {
        if(null!=listener)
            listener.onError(code,message);
    }

    private HttpStack createHttpClient(Context context) {
        return HttpClientFactory.createClient(context, false);
    }

    // 进度增长超过5%才通知
    private void notifyProgress(int progress) {
        if(progress - lastProgress > 5) {
            lastProgress = progress;
            if(null!=listener)
                listener.onProgress(progress);
        }
    }

    /**
     * Fetches one inclusive byte range into its slice of the shared target file. Its volatile
     * fields are read by the polling loop in doDownload, and it ends with either completed or
     * failed set.
     */
    private class RangeWorker implements Runnable {
        private volatile boolean stopped;
        private int rangeStart;
        private int rangeEnd;
        private File targetFile;
        private volatile int bytesWritten;
        private volatile boolean completed;
        private volatile boolean failed;

        public RangeWorker(int rangeStart,int rangeEnd, File targetFile) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.targetFile = targetFile;
        }

        @Override
        public void run() {
            RandomAccessFile writer = null;
            InputStream is = null;
            HeaderRequest httpGet = new DownloadRequest(url);
            httpGet.addHeader("RANGE","bytes="+rangeStart+"-"+rangeEnd);
            try{
                HttpResponse response = httpClient.execute(httpGet);
                // Anything but 206 means the server ignored the range, so the worker fails instead
                // of writing the whole body at its offset.
                if(response.getStatusCode()!=206) {
                    failed = true;
                    return;
                }
                is = response.getInputStream();
                // A stop that arrives before reading counts as completed, so the waiting loop in
                // doDownload can finish.
                if(stopped) {
                    is.close();
                    completed = true;
                    return;
                }
                int threadContentLen = (int) response.getContentLength();
                // Each worker opens its own rw handle and seeks to its start, so writes from
                // different workers land in disjoint regions of one file.
                writer = new RandomAccessFile(targetFile,"rw");
                writer.seek(rangeStart);
                byte[] buf = new byte[2048];
                int count = 0;
                bytesWritten = 0;
                while((count = is.read(buf)) != -1 && bytesWritten <= threadContentLen) {
                    if(stopped) break;
                    writer.write(buf, 0, count);
                    bytesWritten += count;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips completed = true, leaving failed as the only signal.
                failed = true;
                return;
            } finally {
                if(null!=is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if(null!=writer) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            completed = true;
        }
    }

    public interface DownloadListener{

        public void onError(int code, String message);

        public void onCancel();

        public void onProgress(int progress);

        public void onSuccess(String filePath);
    }
}
