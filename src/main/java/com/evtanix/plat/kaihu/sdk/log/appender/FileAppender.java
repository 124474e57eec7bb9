/*
 * Writes formatted events to one log file through WriterAppender and maintains that file before
 * each write. doAppend() first reopens the file if it has disappeared. Once the file exceeds
 * maxFileSize, it copies it to a .backup file and starts a new empty one. Once per
 * setAutoClearFile(true), it starts a background thread that deletes the oldest .log files beyond
 * maxFileCount. Problems during these steps are reported through the appender's logger with flag
 * 1.
 */
package com.evtanix.plat.kaihu.sdk.log.appender;

import android.util.Log;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;
import com.evtanix.plat.kaihu.util.FileUtilsInternal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileAppender extends WriterAppender {

    private int maxFileSize = 2 * 1024 * 1024;

    private File logFile;
    private int bufferSize;
    private boolean append;
    private boolean bufferedIo;
    private AtomicBoolean autoClearFile = new AtomicBoolean(false);

    //最大日志文件数
    private int maxFileCount = 5;

    private CleanupThread cleanupThread;

    public FileAppender(File file,boolean append,boolean bufferedIO, int bufferSize) {
        // If the file cannot be prepared or opened no writer is set, so isReady() stays false and
        // events are completed without output.
        open(file, append, bufferedIO, bufferSize);
    }

    private boolean isFileTooLarge(){
        return logFile != null && logFile.exists() && logFile.length() > maxFileSize;
    }

    /**
     * 确保logFile能写
     * @param logFile
     * @return true
     *          表示能写数据
     **/
    private boolean ensureFile(File logFile){
        if (logFile == null){
            return false;
        }
        File parentFile = logFile.getParentFile();
        // A file without a parent directory is never created and makes open() return early.
        if (parentFile != null && (parentFile.exists() || parentFile.mkdirs())){
            try {
                return logFile.exists() || logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void open(File logFile, boolean append, boolean bufferedIo,  int bufferSize){
        if (!ensureFile(logFile)){
            return;
        }
        //如果bufferIO,则写入不立即刷新，写满buff，再刷新
        if (bufferedIo){
            // Buffered output turns per-event flushing off; text reaches the file when the buffer
            // fills or the writer is closed.
            setImmediateFlush(false);
        }

        //先关闭之前的write
        closeWriter();

        Writer newWriter = null;
        try {
            // append false truncates an existing file; append true adds to its end.
            newWriter = createWriter(new FileOutputStream(logFile, append));
        } catch (FileNotFoundException e) {
            Log.w("FileAppender",e.getMessage());
        }

        // Fields change only after a writer was created, so rotation reopens with the last working
        // settings.
        if (newWriter != null){
            setWriter(bufferedIo ? (new BufferedWriter(newWriter, bufferSize)) : newWriter);
            this.logFile = logFile;
            this.append = append;
            this.bufferedIo = bufferedIo;
            this.bufferSize = bufferSize;
        }
    }

    /**
     * 备份并且清除原来的日志文件
    **/
    private void backupAndClear(){
        // Closing the writer first pushes buffered text into the file before it is copied.
        closeWriter();

        File parentDir = logFile.getParentFile();
        String oldLogFileName = logFile.getName();
        // Example: logs/app.log is copied to logs/app.log.backup in the same directory.
        File backupFile = new File(parentDir, oldLogFileName + ".backup");
        //备份
        if (!FileUtilsInternal.copyFile(logFile, backupFile)){
            getLogger().error("FileAppender",
                    "backupAndClearLogFile: copy file error", 1);
        }

        //删除源文件
        if (!logFile.delete()){
            getLogger().error("FileAppender", "backupAndClearLogFile: delete logFile failed",1);
        }

        //重新Open 那么logFile.getAbsolutePath()的文件又重新在磁盘上被创建了
        open(logFile, append, bufferedIo, bufferSize);

    }
    private void rotateIfNeeded(){
        //double-check locking
        if (!fileExists()){
            synchronized (this){
                if (!fileExists()){
                    // close() marks the writer closed; open() goes through setWriter(), which
                    // clears that mark again.
                    close();
                    open(logFile, append ,bufferedIo, bufferSize);
                }
            }
        }else if (isFileTooLarge()){
            synchronized (this){
                if (isFileTooLarge()){
                    backupAndClear();
                }
            }
        }
        // compareAndSet lets only the first thread that sees true run the cleanup scan; later
        // calls find false until setAutoClearFile(true) is called again.
        if (autoClearFile.get() && autoClearFile.compareAndSet(true, false)){
            File fileDir = logFile.getParentFile();
            if (!fileDir.isDirectory()){
                return;
            }

            File[] list = fileDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matches any name containing .log, so backups such as app.log.backup are
                    // counted too.
                    return name.contains(".log");
                }
            });

            // Example: 8 matching files with maxFileCount 5 start a thread that deletes the 3
            // oldest; since cleanupThread is never reset, at most one cleanup thread is created
            // per appender.
            if (list != null && list.length > maxFileCount && cleanupThread == null){
                cleanupThread = new CleanupThread(Arrays.asList(list));
                cleanupThread.start();
            }

        }
    }

    private boolean fileExists(){
        return logFile != null && logFile.exists();
    }

    public void setAutoClearFile(boolean autoClear){
        autoClearFile.set(autoClear);
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public void setMaxFileSize(int maxPerFileSize) {
        this.maxFileSize = maxPerFileSize;
    }

    @Override
    public synchronized void close() {
        super.close();
        if (cleanupThread != null){
            cleanupThread.interrupt();
        }
    }

    @Override
    protected void doAppend(LogEvent event) {
        rotateIfNeeded();
        super.doAppend(event);
    }

    private class CleanupThread extends Thread{

        List<File> files;
        public CleanupThread(List<File> files){
            this.files = files;
        }
        @Override
        public void run() {
            super.run();
            //以修改时间升序进行排序
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    long t1 = o1.lastModified();
                    long t2 = o2.lastModified();
                    // Returns the sign of the time difference, so files sort from oldest to
                    // newest.
                    return t1 - t2 > 0 ? 1 : (t1 - t2 == 0 ? 0 : -1);
                }
            });

            //除开最新的几个log文件
            for (int i = 0; i < files.size() - maxFileCount; i ++){
                if (!files.get(i).delete()){
                    getLogger().error("FileAppender", "clear file failed", 1);
                }
            }
        }
    }
}
