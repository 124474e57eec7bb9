/*
 * Writes formatted events to one log file through WriterAppender, checking before each write that
 * the file still exists and is within its size limit. A missing file is reopened. A file grown
 * past maxFileSize is copied to a sibling with a .backup suffix, deleted and opened fresh, using
 * the append, buffering and buffer-size settings remembered from the last successful open. If
 * auto-clear is on, a write may start a background thread that deletes the oldest .log files
 * beyond maxFileCount. close stops that thread after closing the writer.
 */
package app.log.appender;

import android.util.Log;

import com.evtanix.plat.kaihu.util.FileUtils2;

import app.log.LogEvent;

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

public class FileAppender extends WriterAppender{
    /**
     * Size limit in bytes, 2 MiB by default; a file counts as full only when strictly longer, so a
     * file of exactly 2,097,152 bytes is kept.
     */
    private int maxFileSize = 2 * 1024 * 1024;
    private File logFile;
    /**
     * append, bufferedIo and bufferSize hold the settings of the last successful openLogFile so
     * that a reopen or rotation opens the file the same way.
     */
    private boolean append;
    private boolean bufferedIo;
    private int bufferSize;

    /**
     * rotateIfNeeded consumes this flag with compareAndSet, so each setAutoClear(true) leads to at
     * most one directory scan.
     */
    private AtomicBoolean autoClear = new AtomicBoolean(false);
    private ClearFilesThread clearThread ;
    private int maxFileCount = 5;

    public FileAppender(File logFile, boolean append, boolean bufferedIo, int bufferSize) {
        openLogFile(logFile, append, bufferedIo, bufferSize);
    }

    private void backupAndClear(){
        // Closing the writer first flushes buffered text into the file before it is copied.
        closeWriter();

        File parent = logFile.getParentFile();
        String name = logFile.getName();
        File backup = new File(parent, name + ".backup");
        // A failed copy is only logged; rotation still deletes and reopens the file.
        boolean success = FileUtils2.copyFile(logFile, backup);
        if(!success){
            getLogger().log("FileAppender", "backupAndClearLogFile: copy file error", 1);
        }
        // Deleting the file lets prepareLogFile create it anew, so the reopened writer starts on
        // an empty file whatever the append flag is.
        success = logFile.delete();
        if(!success){
            getLogger().log("FileAppender", "backupAndClearLogFile: delete logFile failed", 1);
        }
        openLogFile(logFile, append, bufferedIo, bufferSize);
    }

    /**
     * Both branches re-check under the instance lock, so concurrent writers do one reopen or
     * rotation and the rest skip it, while the unlocked first check keeps the common path free of
     * locking.
     */
    private void rotateIfNeeded() {
        if (!logFileExists()) {
            synchronized (this) {
                if (!logFileExists()) {
                    // close() drains the async queue and marks the appender closed; setWriter
                    // inside openLogFile clears that flag again, so if opening fails, later events
                    // are reported completed without being written.
                    close();
                    openLogFile(logFile, append, bufferedIo, bufferSize);
                }
            }
        } else if (isLogFileFull()) {
            synchronized (this) {
                if (isLogFileFull()) {
                    backupAndClear();
                }
            }
        }
        //检查是否有过多的未清理文件, 如果有, 启动单线程清理任务. 上限maxFileCount
        if (this.autoClear.get() && this.autoClear.compareAndSet(true, false)) {
            File logDir = logFile.getParentFile();
            if (logDir.isDirectory()) {
                // Any name containing .log matches, so the .backup copy of a file such as app.log
                // is counted as well.
                File[] logFiles = logDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.contains(".log");
                    }
                });
                // Cleanup starts only when the count exceeds the limit, e.g. 7 matching files with
                // maxFileCount 5; clearThread is never reset, so each appender creates at most one
                // such thread.
                if (logFiles != null && logFiles.length > maxFileCount) {
                    if (this.clearThread == null) {
                        this.clearThread = new ClearFilesThread(Arrays.asList(logFiles));
                        this.clearThread.start();
                    }
                }
            }
        }
    }

    private boolean logFileExists() {
        File file = logFile;
        return file != null && file.exists();
    }

    private boolean isLogFileFull() {
        File file = logFile;
        return file != null && file.exists() && logFile.length() > maxFileSize;
    }

    /**
     * open the log file
     * @param file
     *      Log file
     * @param appendToFile
     *      If true then log messages are appended into the file, otherwise the file is cleaned up.
     * @param bufferedIo
     *      If true then a BufferedWriter is used and immediate flushing is turned off.
     * @param bufferSize
     *      Buffer size for buffered output.
     */
    private void openLogFile(File file, boolean appendToFile, boolean bufferedIo, int bufferSize){

        // If the directory or file cannot be created, the current writer and the remembered
        // settings are left as they are.
        if (!prepareLogFile(file)) {
            return;
        }

        // Buffered output turns per-event flushing off; this line only ever turns it off, so an
        // unbuffered reopen keeps the earlier setting.
        if (bufferedIo == true) setImmediateFlush(false);

        // Closing first flushes and releases the previous stream before the same path is opened
        // again.
        closeWriter();

        FileOutputStream outStream = null;
        Writer w = null;

        try {
            outStream = new FileOutputStream(file, appendToFile);
            w = createWriter(outStream);
        } catch (FileNotFoundException ex) {
            Log.w( "FileAppender",ex.getMessage());
        }

        // When the stream cannot be opened, the old writer is already closed, so isWriterReady is
        // false and events are reported completed without being written.
        if (w == null) return;

        if (bufferedIo == true) {
            //融合BufferedWriter
            w = new BufferedWriter(w, bufferSize);
        }

        setWriter(w);

        // The settings are stored only after a writer is installed, so a failed open keeps the
        // previous values for the next attempt.
        logFile = file;

        this.append = appendToFile;
        this.bufferedIo = bufferedIo;
        this.bufferSize = bufferSize;
    }

    private boolean prepareLogFile(File file) {
        //确保父目录和日志文件存在
        if (file == null) {
            return false;
        }

        File dir = file.getParentFile();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }

        try {
            if (!file.exists() && !file.createNewFile())
                return false;
        } catch (IOException exp) {
            exp.printStackTrace();
            return false;
        }

        return true;
    }

    public void setMaxFileSize(int maxPerFileSize){
        this.maxFileSize = maxPerFileSize;
    }

    /**
     * 是否自动清理无效的日志文件
     * 默认false
     * @param autoClearFile
     */
    public void setAutoClear(boolean autoClearFile) {
        this.autoClear.set(autoClearFile);
    }

    public void setMaxFileCount(int maxFileCount){
        this.maxFileCount = maxFileCount;
    }

    /**
     * Synchronized on the same instance lock as the rotation blocks, so closing cannot interleave
     * with a reopen or a backup.
     */
    @Override
    public synchronized void close() {
        super.close();
        Thread thread = this.clearThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected void doAppend(LogEvent event) {
        //Make sure the log file exists and is rotated before writing
        rotateIfNeeded();

        super.doAppend(event);

    }

    /**
     * Works on the list captured by rotateIfNeeded and reads maxFileCount when it runs, not when
     * it was created.
     */
    private class ClearFilesThread extends Thread{
        List<File> files;

        public ClearFilesThread(List<File> files){
            this.files = files;
        }

        @Override
        public void run() {
            super.run();

            // Sorts oldest first by modification time; returning only the sign of the long
            // difference avoids the overflow that casting it to int could cause.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    long modifyDiff = f1.lastModified() - f2.lastModified();
                    return modifyDiff > 0 ? 1 : (modifyDiff == 0 ? 0 : -1);
                }
            });

            // Deletes the oldest entries beyond the limit: 8 files with maxFileCount 5 remove
            // indices 0 to 2 and keep the 5 newest.
            for (int i = 0; i < files.size() - maxFileCount; i++) {
                boolean suc = files.get(i).delete();
                if (!suc) {
                    getLogger().log("FileAppender", "clear file failed", 1);
                }
            }
        }
    }

}
