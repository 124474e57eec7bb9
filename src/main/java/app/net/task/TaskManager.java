/*
 * Runs Tasks on a thread pool whose work queue is a PriorityBlockingQueue, so waiting tasks are
 * taken in Task.compareTo order. Every submitted task is tracked by id until it finishes or is
 * cancelled. Tasks call removeTask from finish, and cancel pulls a task from the table and, if it
 * is still waiting, from the queue. All table changes are guarded by lock. release nulls the
 * table, queue, HTTP engine and executor, so the manager cannot be used after it.
 */
package app.net.task;

import app.http.client.HttpExecutor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务引擎类
 */
public class TaskManager {

    private static final TimeUnit timeUnit = TimeUnit.SECONDS;

    private final Object lock = new Object();

    private PriorityBlockingQueue<Runnable> taskQueue;

    /**
     * 任务键值对，key值为任务id
     */
    private Map<Integer, Task> tasks;

    /**
     * http 引擎
     */
    private HttpExecutor httpEngine;

    /**
     * 线程池
     */
    private ExecutorService executor;

    /**
     * 取消所有的后台任务类
     */
    private void cancelAll() {
        synchronized (lock) {
            if (tasks == null || tasks.size() == 0) {
                return;
            }

            // Removal goes through the iterator passed to cancelTask, so the key set can change
            // while it is being walked.
            Iterator<Integer> iter = tasks.keySet().iterator();
            int key = -1;
            while (iter.hasNext()) {
                key = iter.next();
                cancelTask(key, iter);
            }
        }
    }

    /**
     * 根据任务ID取消后台任务服务
     */
    private void cancelTask(int taskId, Iterator<Integer> iter) {
        synchronized (lock) {
            if (tasks == null || !tasks.containsKey(taskId)) {
                return;
            }
            Task task = tasks.get(taskId);
            task.clearMessages();
            task.setWatcher(null);
            task.cancel();
            // The queue holds the Task objects themselves, because execute queues the Runnable it
            // is given; a task still waiting is dropped here and never runs.
            taskQueue.remove(task);

            if (iter == null) {
                tasks.remove(taskId);
            } else {
                iter.remove();
            }
        }

    }

    /**
     * 获取一个线程执行器
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (lock) {
                // Three core threads, five maximum, and idle extra threads kept for three seconds;
                // the shared taskQueue becomes the pool's queue.
                executor = new ThreadPoolExecutor(3, 5, 3, timeUnit, taskQueue);
            }
        }
        return executor;
    }

    /**
     * 构造函数
     * 指定http请求引擎
     */
    public TaskManager(HttpExecutor engine) {
        httpEngine = engine;
        taskQueue = new PriorityBlockingQueue<Runnable>();
        tasks = new Hashtable<Integer, Task>();
    }

    /**
     * 根据任务ID停止任务服务
     */
    public void cancel(int taskId) {
        cancelTask(taskId, null);
    }

    /**
     * 提交一个后台运行任务
     */
    public void submit(Task task) {
        synchronized (lock) {
            int taskId = task.getTaskId();
            // A task whose id is already in the table is not submitted again.
            if (!tasks.containsKey(taskId)) {
                tasks.put(taskId, task);
                getExecutor().execute(task);
            }
        }

    }

    /**
     * 任务结束时从任务表中删除该任务
     */
    /* package */void removeTask(Task task) {
        synchronized (lock) {
            int taskId = task.getTaskId();
            if (tasks != null && tasks.containsKey(taskId)) {
                tasks.remove(taskId);
            }
        }

    }

    /**
     * http请求引擎getter函数
     */
    public HttpExecutor getHttpEngine() {
        return httpEngine;
    }

    /**
     * 取消所有任务并释放资源
     */
    public void release() {
        // Cancelling comes first, while the table and queue still exist.
        cancelAll();
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        if (httpEngine != null) {
            httpEngine.release();
            httpEngine = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

}
