/*
 * Schedules Task objects on a lazily created thread pool whose work queue is a priority queue, so
 * waiting tasks run in Task.compareTo order. A map keyed by task id tracks live tasks: addTask
 * ignores an id already present, and finish removes a task through removeFinished. Cancelling
 * clears a task's messages and watcher, marks it cancelled and pulls it from the queue. release
 * tears down the tasks, queue, HTTP engine and pool, leaving those fields null.
 */
package com.evtanix.plat.kaihu.sdk.http.task;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.evtanix.plat.kaihu.sdk.http.HttpExecutor;

/**
 * 基于HttpEngine的一套异步请求机制。<br>
 * 定位： 异步请求引擎，控制请求加载的流程。<br>
 * 内部含有{@link HttpExecutor}用于执行（处理）HTTP请求。<br>
 * 内部的{@link Task}代表着最终请求的工作,<br>
 * {@link Task}里执行HTTP请求的方法委托给内部的 {@link HttpExecutor}。<br>
 * 其中Task的作用是自定义对HTTP请求的发起和响应处理，并对请求者进行处理结果的通知。
 * <p>
 * <br>
 * 主要的两个方法是：<br>
 * 添加请求{@link #addTask(Task)}<br>
 * 和取消请求{@link #cancelTask(int)}
 */
public class TaskExecutor {

    /**
     * 请求线程池超时时间单位（秒）
     */
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    /**
     * 任务队列
     */
    private PriorityBlockingQueue<Runnable> queue;

    /**
     * 按id保存的任务列表
     */
    private Map<Integer, Task> tasks;

    /**
     * 内部维护的HttpEngine
     */
    private HttpExecutor httpEngine;

    /**
     * task执行线程池
     */
    private ExecutorService executor;

    /**
     * The Hashtable is synchronized per call; this lock also makes check-then-act sequences, such
     * as containsKey followed by put, atomic.
     */
    private final Object lock = new Object();

    /**
     * 构成器及HttpClient（用于具体http请求）<br>
     * Task执行线程池的相关设置。
     */
    public TaskExecutor(HttpExecutor httpEngine) {
        this.httpEngine = httpEngine;
        this.queue = new PriorityBlockingQueue<Runnable>();
        this.tasks = new Hashtable<Integer, Task>();
    }

    /**
     * 线程安全删除任务。
     *
     * @param taskId
     * @param tideIt
     */
    private void removeTask(int taskId, Iterator<Integer> tideIt) {
        // Removes through the iterator when removeAllTasks passes one, because removing from the
        // map while iterating its key set would make the fail-fast iterator throw
        // ConcurrentModificationException.
        synchronized (lock) {
            if (tasks == null || !tasks.containsKey(taskId)) {
                return;
            }
            Task t = tasks.get(taskId);
            t.clearMessages();
            t.setWatcher(null);
            // The cancel flag stops a task that a worker has already dequeued from executing.
            // queue.remove only affects tasks still waiting.
            t.cancel();
            queue.remove(t);
            if (tideIt == null) {
                tasks.remove(taskId);
            } else {
                tideIt.remove();
            }
        }

    }

    /**
     * 线程安全删除所有任务
     */
    private void removeAllTasks() {
        // The lock is reentrant, so the nested removeTask calls take it again without blocking.
        synchronized (lock) {
            if (tasks == null || tasks.size() == 0) {
                return;
            }
            Iterator<Integer> it = tasks.keySet().iterator();
            while (it.hasNext()) {
                removeTask(it.next(), it);
            }
        }
    }

    /**
     * 直接返回一个线程池执行
     *
     * @return
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (lock) {
                //这里线程数取3到5
                executor = new ThreadPoolExecutor(3, 5, 3,
                        keepAliveUnit, queue);
            }
        }
        return executor;
    }

    /**
     * 取消执行的task
     */
    public void cancelTask(int taskId) {
        removeTask(taskId, null);
    }

    /**
     * 添加请求
     *
     * @param task
     */
    public void addTask(Task task) {
        synchronized (lock) {
            int taskId = task.getId();
            // Ids wrap at 32767, so a new task that shares an id with one still tracked is
            // silently not run.
            if (!tasks.containsKey(taskId)) {
                tasks.put(taskId, task);
                getExecutor().execute(task);
            }
        }
    }

    public HttpExecutor getEngine() {
        return httpEngine;
    }

    /**
     * 删除已完成任务
     *
     * @param task
     */
    void removeFinished(Task task) {
        synchronized (lock) {
            int taskId = task.getId();
            // Called from Task.finish. A cancelled task was already removed, so the check makes
            // this a no-op.
            if (tasks != null && tasks.containsKey(taskId)) {
                tasks.remove(taskId);
            }
        }
    }

    /**
     * 释放task执行引擎，及内部的http引擎
     */
    public void release() {
        // Tasks are cancelled and untracked first, then the queue is cleared, the HTTP engine is
        // shut down, and shutdownNow interrupts running workers.
        removeAllTasks();
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }

        if (queue != null) {
            queue.clear();
            queue = null;
        }

        if (httpEngine != null) {
            httpEngine.shutdown();
            httpEngine = null;
        }

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

}
