/*
 * Queues Runnables on a single static thread pool reached through execute4; NotificationDownloader
 * uses it to run downloads off the calling thread.
 */
package com.evtanix.plat.kaihu.sdk.util;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final WorkerPool pool = new WorkerPool();

    public static void execute4(@NonNull Runnable command) {
        pool.execute(command);
    }

    private static class WorkerPool implements  Executor{
        final int corePoolSize;
        final int maxPoolSize;
        final BlockingQueue<Runnable> workQueue;
        final TimeUnit keepAliveUnit;
        final ExecutorService executor;

        WorkerPool(){
            corePoolSize = 1;
            maxPoolSize = Runtime.getRuntime().availableProcessors();
            keepAliveUnit = TimeUnit.SECONDS;
            workQueue = new LinkedBlockingDeque<>();
            // Core and maximum thread counts follow the processor count, but the
            // LinkedBlockingDeque is unbounded, so extra tasks wait in the queue. As a result, no
            // more than core-size threads run, and the one-second keep-alive does not come into
            // play.
            executor = new ThreadPoolExecutor(maxPoolSize, maxPoolSize*2,
                    1, keepAliveUnit, workQueue);
        }

        @Override
        public void execute(@NonNull Runnable command) {
            executor.execute(command);
        }
    }
}
