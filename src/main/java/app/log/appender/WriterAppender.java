/*
 * Writes formatted events to a java.io.Writer, either on the caller's thread or through a
 * background dispatcher thread fed by a bounded queue. The AtomicBoolean writing works as a spin
 * lock shared by writeEvent and closeWriter, so closing or swapping the writer never overlaps a
 * write in progress. notifyCompleted is reached after a write attempt, when the writer is not
 * ready, and for events still queued at close. Subclasses install their output with setWriter, and
 * createWriter wraps an OutputStream in the configured encoding.
 */
package app.log.appender;

import app.log.LogEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WriterAppender
 * 用Writer
 */
public class WriterAppender extends AbstractAppender {

    /**
     * sync,true: On each write operation, a checking lock has to be acquired.
     */
    private final AtomicBoolean writing = new AtomicBoolean(false);
    protected Writer writer;
    protected String encoding = "UTF-8";//default
    private boolean immediateFlush = true;
    /**
     * Set by close and cleared by setWriter; together with a non-null writer it decides
     * isWriterReady.
     */
    private boolean closed = false;
    private AsyncDispatcher asyncThread;
    private boolean asyncMode = false;

    /**
     * Double-checked creation: a new dispatcher is started when none exists or the previous one
     * has ended, for example after close interrupted it.
     */
    private void startAsyncThread() {
        AsyncDispatcher ad = asyncThread;
        if (ad == null || !ad.isAlive()) {
            synchronized (this) {
                ad = asyncThread;
                if (ad == null || !ad.isAlive()) {
                    ad = new AsyncDispatcher();
                    ad.start();
                    asyncThread = ad;
                }
            }
        }
    }

    @Override
    public synchronized void close() {
        if (asyncThread != null) {
            asyncThread.drainAndStop();
        }
        closeWriter();
        closed = true;
    }

    @Override
    protected void doAppend(LogEvent event) {
        if (!isWriterReady()) {
            notifyCompleted(event);
            return;
        }

        if (asyncMode == false) {
            writeEvent(event);
        } else {
            startAsyncThread();
            // offer fails when the writer is not ready or the 10-slot queue is full; the event is
            // then handled on the caller's thread instead of being dropped.
            if (!asyncThread.enqueue(event)) {
                writeEvent(event);
            }
        }
    }

    /**
     * 用encoding包装OutputStream, 失败时使用默认编码
     *
     * @param os
     * @return
     */
    protected OutputStreamWriter createWriter(OutputStream os) {

        if (os == null) {
            return null;
        }

        OutputStreamWriter ret = null;
        String enc = encoding;
        if (enc != null) {
            try {
                ret = new OutputStreamWriter(os, enc);
            } catch (UnsupportedEncodingException ex) {
                getLogger().log("WriterAppender", ex.getMessage(), 1);
            }
        }

        // A null or unsupported encoding falls back to the platform default charset.
        if (ret == null) {
            ret = new OutputStreamWriter(os);
        }

        return ret;
    }

    //应该在Appender打开以后，马上setWriter
    protected void setWriter(Writer writer) {
        // Closing the previous writer flushes its pending output, and clearing closed re-enables
        // writes after an earlier close.
        closeWriter();
        this.writer = writer;
        this.closed = false;
    }

    /**
     * setAsyncMode
     *
     * @param async true:异步; false:同步; 默认false
     */
    public void setAsyncMode(boolean async) {
        this.asyncMode = async;
    }

    /*
     * True:设置后立刻刷新IO; false:待缓冲区足够了才flush; 默认true
     */
    public void setImmediateFlush(boolean flush) {
        immediateFlush = flush;
    }

    protected void writeEvent(LogEvent event) {

        try {
            // Tries the flag until it is free, yielding while another thread holds it.
            while (!writing.compareAndSet(false, true)) {
                Thread.yield();
            }

            // Readiness is checked again while holding the flag, because closeWriter may have set
            // the writer to null while this thread waited.
            if (isWriterReady()) {

                String str = getFormatter().format(event);
                writer.write(str);
                if (immediateFlush) {
                    writer.flush();//internal calls write(char[] cbuf, int off, int len)
                }
            }
            writing.set(false);//重置为false,释放资源
        } catch (Exception e) {
            getLogger().log("WriterAppender", e.getMessage(), 1);
            writing.set(false);//重置为false,释放资源
        }
        // Completion is reported after the flag is released, on both success and failure.
        this.notifyCompleted(event);
    }

    protected void closeWriter() {
        while (!writing.compareAndSet(false, true)) {
            Thread.yield();
        }
        // If flush or close throws, the writer reference stays set, and the flag is still released
        // below.
        if (writer != null) {
            try {
                writer.flush();
                writer.close();//会触发flush
                writer = null;
            } catch (IOException e) {
                getLogger().log("WriterAppender", e.getMessage(), 1);
            }
        }

        //write and close used the same lock
        writing.set(false);
    }

    protected boolean isWriterReady() {
        return writer != null && !closed;
    }

    /**
     * Consumer thread for async mode; drainAndStop reports still-queued events as completed
     * without writing them.
     */
    private class AsyncDispatcher extends Thread {

        private BlockingQueue<LogEvent> queue = new ArrayBlockingQueue<>(10);

        void drainAndStop() {
            if (isWriterReady()) {
                interrupt();
            }
            for (LogEvent e : queue) {
                notifyCompleted(e);
            }
            queue.clear();
        }

        boolean enqueue(LogEvent event) {
            if (!isWriterReady())
                return false;

            return queue.offer(event);
        }

        @Override
        public void run() {
            super.run();
            do {
                if (this.isInterrupted()) {
                    break;
                }
                try {
                    // take blocks until an event arrives or the thread is interrupted.
                    LogEvent e = queue.take();
                    writeEvent(e);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt status; setting it again
                    // lets the check at the top of the loop end the thread.
                    interrupt();
                }
            } while (true);
        }
    }
}
