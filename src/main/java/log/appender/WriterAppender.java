/*
 * Writes formatted events to a character Writer, either on the caller's thread or through an
 * optional worker thread fed by a small bounded queue. A writing flag claimed with compareAndSet
 * keeps writeSync and closeWriter from using the writer at the same time, and threads that lose
 * the claim spin with Thread.yield. Subclasses install the stream through setWriter, which closes
 * any previous writer first, and createWriter builds the encoder for the configured encoding.
 * close discards queued events, notifying the listener for each, and then closes the writer.
 */
package log.appender;

import log.LogEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class WriterAppender extends BaseAppender
{
    protected String encoding = "UTF-8";
    private boolean immediateFlush = true;
    /**
     * Set by close and cleared by setWriter; isWritable needs a writer and this flag false.
     */
    private boolean closed = false;

    private boolean asyncEnabled = false;
    private AsyncWorker asyncWorker;

    protected Writer writer;
    private final AtomicBoolean writing = new AtomicBoolean(false);

    private class AsyncWorker extends Thread
    {
        /**
         * Holds at most 10 events. When the queue is full, offer returns false and the event is
         * written on the caller's thread.
         */
        private BlockingQueue<LogEvent> queue = new ArrayBlockingQueue<LogEvent>(10);

        boolean enqueue(LogEvent event)
        {
            if (!isWritable())
            {
                return false;
            }
            return queue.offer(event);
        }

        @Override
        public void run()
        {
            super.run();
            // Takes events one at a time and stops once interrupted; the catch re-sets the
            // interrupt flag that take cleared, so the loop condition sees it.
            while (!isInterrupted())
            {
                try
                {
                    LogEvent event = queue.take();
                    writeSync(event);
                }
                catch (InterruptedException e)
                {
                    interrupt();
                }
            }
        }

        /**
         * Queued events are not written: each one only gets a listener call before the queue is
         * emptied.
         */
        void flushQueue()
        {
            if (isWritable())
            {
                interrupt();
            }
            for (LogEvent event : queue)
            {
                notifyListener(event);
            }
            queue.clear();
        }
    }

    /**
     * Checked again under the lock so that two threads seeing no live worker start only one; a
     * worker that has ended is replaced.
     */
    private void startAsyncWorker()
    {
        if (asyncWorker == null || !asyncWorker.isAlive())
        {
            synchronized (this)
            {
                if (asyncWorker == null || !asyncWorker.isAlive())
                {
                    asyncWorker = new AsyncWorker();
                    asyncWorker.start();
                }
            }

        }
    }

    protected void setWriter(Writer writer)
    {
        closeWriter();
        this.writer = writer;
        closed = false;
    }

    public void setAsync(boolean enabled)
    {
        asyncEnabled = enabled;
    }

    public void setImmediateFlush(boolean flush)
    {
        this.immediateFlush = flush;
    }

    @Override
    public synchronized void close()
    {
        if (asyncWorker != null)
        {
            asyncWorker.flushQueue();
        }
        closeWriter();
        closed = true;
    }

    /**
     * Waits, yielding, until it can claim the writing flag, so an event is not skipped while
     * another thread writes. The flag is released on both the success and the error path.
     */
    protected void writeSync(LogEvent event)
    {
        while (true)
        {
            try
            {
                if (!writing.compareAndSet(false, true))
                {
                    Thread.yield();
                    continue;
                }
                // With the flag claimed, a closed or cleared writer makes the event skip the
                // write, though the listener is still notified below.
                if (isWritable())
                {
                    String msg = getFormatter().format(event);
                    writer.write(msg);
                    if (immediateFlush)
                    {
                        writer.flush();
                    }
                }
                writing.set(false);
                break;
            }
            catch (Exception e)
            {
                getErrorHandler().error("WriterAppender", e.getMessage(), 1);
                writing.set(false);
                break;
            }
        }
        notifyListener(event);
    }

    /**
     * If flush or close throws, writer stays set. The writing flag is claimed while closing and
     * cleared afterwards so the next write can claim it.
     */
    protected void closeWriter()
    {
        while (!writing.compareAndSet(false, true))
        {
            Thread.yield();
        }
        if (writer != null)
        {
            try
            {
                writer.flush();
                writer.close();
                writer = null;
            }
            catch (IOException e)
            {
                getErrorHandler().error("WriterAppender", e.getMessage(), 1);
            }
        }
        writing.set(false);
    }

    protected boolean isWritable()
    {
        return writer != null && !closed;
    }

    @Override
    protected void writeEvent(LogEvent event)
    {
        if (!isWritable())
        {
            notifyListener(event);
            return;
        }
        // In async mode the event is written here instead when the queue is full or the appender
        // has stopped being writable.
        if (!asyncEnabled)
        {
            writeSync(event);
        }
        else
        {
            startAsyncWorker();
            if (!asyncWorker.enqueue(event))
            {
                writeSync(event);
            }
        }
    }

    /**
     * Returns null for a null stream; an unsupported encoding is reported and, like a null
     * encoding, replaced by the platform default charset.
     */
    protected OutputStreamWriter createWriter(OutputStream os)
    {
        OutputStreamWriter w = null;

        if (os == null)
        {
            return null;
        }

        String enc = encoding;
        if (enc != null)
        {
            try
            {
                w = new OutputStreamWriter(os, enc);
            }
            catch (UnsupportedEncodingException e)
            {
                getErrorHandler().error("WriterAppender", e.getMessage(), 1);
            }
        }

        if (w == null)
        {
            w = new OutputStreamWriter(os);
        }
        return w;
    }
}
