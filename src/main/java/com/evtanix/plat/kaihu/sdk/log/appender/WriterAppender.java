/*
 * Writes formatted events to a Writer, either on the calling thread or through one worker thread
 * fed by a bounded queue. The atomic writing flag works as a spin lock shared by writeEvent() and
 * closeWriter(), so a write never overlaps with closing the writer. Each path through doAppend()
 * ends in notifyCompleted() for the event, whether it was written or not.
 */
package com.evtanix.plat.kaihu.sdk.log.appender;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class WriterAppender extends AbstractAppender {


    protected String charsetName = "UTF-8";
    //主要在文件输出情况下，应该关闭immediateFlush
    //在终端输出情况下，应该打开immediateFlush
    private boolean immediateFlush = true;
    protected Writer writer;
    private boolean closed = false;

    //是否异步输出
    private boolean async = false;
    private final AtomicBoolean writing = new AtomicBoolean(false);

    private WriterThread workerThread;

    private void startWorker(){
        // Fast path without the lock; the check repeats under the lock so only one worker is
        // started, and a worker that has ended, for example after close(), is replaced.
        if (workerThread != null && workerThread.isAlive()){
            return;
        }
        synchronized (this){
            if (workerThread == null || !workerThread.isAlive()){
              workerThread = new WriterThread();
              workerThread.start();
            }
        }
    }

    @Override
    public synchronized void close() {
        // Queued events are completed without being written, then the writer is flushed and
        // closed.
        if (workerThread != null){
            workerThread.drain();
        }
        closeWriter();
        closed = true;
    }

    @Override
    protected void doAppend(LogEvent event) {
        //如果还没准备好，则直接完成了事件，以便回收
        if (!isReady()){
            // Completing unwritten events still lets the composite move on and return the event to
            // the pool.
            notifyCompleted(event);
            return;
        }

        //如果不是异步的，那么就直接写
        if (!async){
            writeEvent(event);
        }else{
            startWorker();
            // The queue holds 10 events; when it is full, or the writer is not ready, the event is
            // written on the caller's thread instead, e.g. the 11th event while 10 are still
            // pending.
            if (!workerThread.offer(event)) {//放入事件队列
                writeEvent(event);
            }
        }
    }

    protected void closeWriter(){
        // Spins with yield until it owns the writing flag, so an in-progress write finishes before
        // the writer is flushed and closed.
        while (!writing.compareAndSet(false, true)){
            Thread.yield();
        }
        if (writer != null){
            try {
                writer.flush();
                writer.close();
                writer = null;
            } catch (IOException e) {
                getLogger().error("WriterAppender",
                        e.getMessage(), 1 );
            }
        }
        // Released so the next write can claim it.
        writing.set(false);
    }

    protected OutputStreamWriter createWriter(OutputStream out){
        if (out == null){
            return null;
        }
        OutputStreamWriter newWriter = null;
        // An unsupported charset is logged and the platform default encoding is used instead; a
        // null charsetName also means the default.
        if (charsetName != null){
            try {
                newWriter = new OutputStreamWriter(out, charsetName);
            } catch (UnsupportedEncodingException e) {
                getLogger().error("WriterAppender",
                        e.getMessage(),1);
            }
        }

        return newWriter == null ? new OutputStreamWriter(out) : newWriter;
    }

    protected boolean isReady(){
        return writer != null && !closed;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setImmediateFlush(boolean value) {
        immediateFlush = value;
    }

    protected void setWriter(Writer newWriter){
        closeWriter();
        writer = newWriter;
        // Clearing closed lets an appender that was closed, as during file rotation, accept writes
        // again.
        closed = false;
    }

    protected void writeEvent(LogEvent event) {
        // Waits, yielding, until the flag is free, so no event is skipped while another thread writes.
        while (true) {
            try {
                if (!writing.compareAndSet(false, true)) {
                    Thread.yield();
                    continue;
                }
                if (isReady()) {
                    String formattedMessage = getFormatter().formatFull(event);
                    writer.write(formattedMessage);
                    // When off, text stays in the Writer until its buffer fills or closeWriter()
                    // flushes it.
                    if (immediateFlush) {
                        writer.flush();
                    }
                }
                writing.set(false);
            } catch (Exception e) {
                // The error is logged with flag 1 and the flag is released so later writes do not
                // spin forever; the event is still completed after the loop.
                getLogger().error("WriterAppender", e.getMessage(), 1);
                writing.set(false);
            }
            break;
        }
        notifyCompleted(event);
    }

    private class WriterThread extends Thread{

        private BlockingQueue<LogEvent> queue = new ArrayBlockingQueue<>(10);

        boolean offer(LogEvent event){
            if (!isReady()){
                return false;
            }
            return queue.offer(event);

        }

        /**
         * 中断写线程，并完成队列中剩余的事件
         * **/
        void drain(){
            if (isReady()){
                // Interrupting breaks the worker's blocking take() so its loop ends.
                interrupt();
            }
            for (LogEvent event : queue){
                notifyCompleted(event);
            }
            queue.clear();
        }

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    LogEvent event = queue.take();
                    writeEvent(event);
                } catch (InterruptedException e) {
                    // Restores the interrupt status cleared by the exception so the while
                    // condition sees it and the thread exits.
                    interrupt();
                }
            }
        }
    }
}
