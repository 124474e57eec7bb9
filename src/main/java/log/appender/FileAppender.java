/*
 * Writes formatted events to a file and checks the file before each write: a missing file is
 * recreated, and a file over the size limit is copied to a backup, deleted and reopened. After
 * setRollPending(true), the next write lists sibling files whose names contain ".log" and, if
 * there are more than maxBackupCount, starts a background thread that deletes the excess. openFile
 * creates parent directories and the file, wraps the stream in the inherited encoding writer,
 * optionally buffered, and records the settings that later reopens reuse. The size and count
 * limits default to 2 MB and 5.
 */
package log.appender;

import android.util.Log;

import com.evtanix.plat.kaihu.util.FileUtilsInternal;

import log.LogEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileAppender extends WriterAppender
{

    /**
     * 日志文件大小单位
     */
    private static final int KB = 1024;
    /**
     * MB is 1,048,576 bytes, so the default limit below is 2,097,152 bytes.
     */
    private static final int MB = KB * 1024;

    private File logFile;

    private int maxFileSize = 2 * MB;

    private int maxBackupCount = 5;

    /**
     * Set by setRollPending and consumed by the next write; compareAndSet lets only one thread act
     * on each request.
     */
    private AtomicBoolean rollPending = new AtomicBoolean(false);

    /**
     * Remembered by openFile so that recreation and backup reopen the file with the same mode and
     * buffer size.
     */
    private boolean append, buffered;

    private int bufferSize;

    private CleanupThread cleanupThread;

    /**
     * If the file or its parent cannot be created, no writer is set and logFile stays null, so
     * later writes only notify the listener.
     */
    public FileAppender(File file, boolean append, boolean buffered, int bufferSize)
    {
        openFile(file, append, buffered, bufferSize);
    }

    /**
     * @cs 文件写入操作，每次写入前需要先校验文件是否合法，如不合法需要先执行文件滚动
     */
    @Override
    protected void writeEvent(LogEvent event)
    {
        checkRollOver();
        super.writeEvent(event);
    }

    /**
     * @cs 文件备份，当logFile达到指定size时，复制作为备份保存后删除原文件并重新打开
     */
    private void backupAndClear()
    {
        // Closing the writer first pushes buffered text into the file before the copy. A failed
        // copy or delete is reported, and the file is reopened either way.
        closeWriter();
        File parent = logFile.getParentFile();
        String fileName = logFile.getName();
        File backUpFile = new File(parent, fileName + ".backup");
        if (!FileUtilsInternal.copyFile(logFile, backUpFile))
        {
            getErrorHandler().error("FileAppender", "backupAndClearLogFile: copy file error", 1);
        }
        if (!logFile.delete())
        {
            getErrorHandler().error("FileAppender", "backupAndClearLogFile: delete logFile failed", 1);
        }
        openFile(logFile, append, buffered, bufferSize);
    }

    /**
     * @cs 检查是否需要清理文件 *
     */
    private void checkRollOver()
    {
        if (!logFileExists())
        {
            synchronized (this)
            {
                if (!logFileExists())
                {
                    // close sets the closed flag, and openFile's setWriter clears it again once a
                    // new writer exists.
                    close();
                    openFile(logFile, append, buffered, bufferSize);
                }
            }
        }
        else if (logFileTooLarge())
        {
            synchronized (this)
            {
                if (logFileTooLarge())
                {
                    backupAndClear();
                }
            }
        }

        if (rollPending.get())
        {
            if (rollPending.compareAndSet(true, false))
            {
                File parent = logFile.getParentFile();
                if (!parent.isDirectory())
                {
                    // A missing directory still consumes the request, so no cleanup happens until
                    // setRollPending is called again.
                    return;
                }

                File[] files = parent.listFiles(new LogFileFilter(this));
                // cleanupThread is not cleared after the thread ends, so at most one cleanup
                // thread is started per appender.
                if (files != null && files.length > maxBackupCount && cleanupThread == null)
                {
                    cleanupThread = new CleanupThread(Arrays.asList(files));
                    cleanupThread.start();
                }
            }
        }
    }

    /**
     * @cs 文件清理线程，排序后删除超出保留数量的日志文件
     */
    class CleanupThread extends Thread
    {
        List<File> files;

        public CleanupThread(List<File> files)
        {
            this.files = files;
        }

        @Override
        public void run()
        {
            super.run();
            Collections.sort(files, new FileComparator(this));
            // Deletes the first size minus maxBackupCount files in the comparator's order: with 8
            // files and a limit of 5, indices 0 to 2 are removed.
            for (int i = 0; i < files.size() - maxBackupCount; i++)
            {
                File file = files.get(i);
                if (!file.delete())
                {
                    getErrorHandler().error("FileAppender", "clear file failed", 1);
                }
            }
        }
    }


    /**
     * @cs 指定文件存在
     */
    private boolean logFileExists()
    {
        return logFile != null && logFile.exists();
    }

    /**
     * @cs 指定文件存在且超出size 限制
     */
    private boolean logFileTooLarge()
    {
        return logFile != null && logFile.exists() && logFile.length() > maxFileSize;
    }

    @Override
    public synchronized void close()
    {
        super.close();
        // 线程强制退出
        if (cleanupThread != null)
        {
            cleanupThread.interrupt();
        }
    }

    public void setRollPending(boolean rollPending)
    {
        this.rollPending.set(rollPending);
    }

    private void openFile(File file, boolean append, boolean buffered, int bufferSize)
    {

        if (!prepareFile(file))
        {
            return;
        }

        if (buffered)
        {
            // With buffering, per-event flushing is off, so text leaves the BufferedWriter when
            // its buffer fills or the writer is closed.
            setImmediateFlush(false);
        }
        closeWriter();
        OutputStream outputStream = null;
        Writer writer = null;
        try
        {
            outputStream = new FileOutputStream(file, append);
            writer = createWriter(outputStream);
        }
        catch (FileNotFoundException e)
        {
            // On failure the previous writer has already been closed, and logFile and the stored
            // settings keep their old values.
            Log.w("FileAppender", e.getMessage());
        }
        if (writer != null)
        {
            setWriter(buffered ? new BufferedWriter(writer, bufferSize) : writer);
            logFile = file;
            this.append = append;
            this.buffered = buffered;
            this.bufferSize = bufferSize;
        }
    }

    public void setMaxFileSize(int maxFileSize)
    {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Returns false for null, for a path with no parent directory, or when mkdirs fails; otherwise
     * it creates a missing file and reports whether that worked.
     */
    private boolean prepareFile(File file)
    {
        if (file == null)
        {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null)
        {
            if (!parent.exists())
            {
                if (!parent.mkdirs())
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
        try
        {
            if (!file.exists())
            {
                return file.createNewFile();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setMaxBackupCount(int maxBackupCount)
    {
        this.maxBackupCount = maxBackupCount;
    }
}
