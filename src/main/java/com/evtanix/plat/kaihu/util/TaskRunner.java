/*
 * Runs background tasks on one process-wide thread pool, created when the class loads.
 */
package com.evtanix.plat.kaihu.util;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskRunner {
    private static final ThreadPool executor = new ThreadPool();

    public static void execute(@NonNull Runnable task) {
        executor.execute(task);
    }

    private static class ThreadPool implements Executor {
        final ExecutorService threadPool;
        final int corePoolSize = 1;
        final int maxPoolSize = Runtime.getRuntime().availableProcessors();
        final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
        final BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();

        private ThreadPool() {
            // Core size is the processor count and the maximum is twice that. Because the
            // LinkedBlockingDeque is unbounded, ThreadPoolExecutor queues tasks once all core
            // threads are busy rather than starting more threads.
            threadPool = new ThreadPoolExecutor(maxPoolSize, maxPoolSize * 2, 1, keepAliveUnit, workQueue);
        }

        @Override
        public void execute(@NonNull Runnable command) {
            threadPool.execute(command);
        }
    }

}
