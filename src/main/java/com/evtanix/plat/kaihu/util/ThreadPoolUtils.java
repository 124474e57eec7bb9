/*
 * A single shared thread pool behind a static execute method. Tasks run asynchronously on threads
 * sized from the processor count, and waiting tasks sit in an unbounded first-in, first-out queue.
 */
package com.evtanix.plat.kaihu.util;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {
    private final static PoolExecutor executor = new PoolExecutor();

    private static class PoolExecutor implements Executor {

        final int corePoolSize;
        final int maxPoolSize;
        final ExecutorService threadPool;
        final TimeUnit keepAliveUnit;
        final BlockingQueue<Runnable> workQueue;

        private PoolExecutor() {
            this.corePoolSize = 1;
            this.maxPoolSize = Runtime.getRuntime().availableProcessors();
            this.keepAliveUnit = TimeUnit.SECONDS;
            this.workQueue = new LinkedBlockingDeque<>();

            // The core thread count equals the processor count and the maximum is twice that; for
            // example, 8 cores give 8 core threads and a maximum of 16, and threads beyond the
            // core that are idle for 1 second end. Because the deque is unbounded, a task that
            // arrives while all core threads are busy waits in the queue instead of causing a new
            // thread to start.
            threadPool = new ThreadPoolExecutor(maxPoolSize,
                    maxPoolSize * 2,
                    1,
                    keepAliveUnit,
                    workQueue);
        }

        @Override
        public void execute(@NonNull Runnable command) {
            threadPool.execute(command);
        }

    }

    public static void execute(@NonNull Runnable command) {
        executor.execute(command);
    }
}
