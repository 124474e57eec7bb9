/*
 * Tracks submitted tasks by sequence number and runs them on a lazily created thread pool whose
 * work queue orders waiting tasks by BaseTask.compareTo. Tasks call back into it to unregister on
 * finish, to resubmit themselves and to fetch the shared HTTP client. Cancelling drops a task from
 * the map and the waiting queue and silences its listener; a running task is not interrupted.
 * shutdown() releases the client and stops the pool with shutdownNow().
 */
package app.download.task;

import app.net.client.HttpStack;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    private final Object               lock = new Object();
    private       Map<Integer, BaseTask> tasks;

    private HttpStack                        client;
    private ExecutorService                       executor;
    private PriorityBlockingQueue<Runnable> queue;
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    public TaskManager(HttpStack client) {
        this.client = client;
        this.queue = new PriorityBlockingQueue<Runnable>();
        tasks = new Hashtable<Integer, BaseTask>();
    }

    private void cancelAllTasks() {
        synchronized (lock) {
            if (tasks != null && tasks.size() != 0) {
                Iterator<Integer> it = tasks.keySet().iterator();
                while (it.hasNext()) {
                    Integer key = it.next();
                    removeTask(key, it);
                }
            }
        }
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (lock) {
                // The priority queue is unbounded, so the pool never grows past its 3 core
                // threads. Further tasks wait in the queue in priority order.
                executor = new ThreadPoolExecutor(3, 5, 3, keepAliveUnit, queue);
            }
        }
        return executor;
    }


    public void addTask(BaseTask task) {
        synchronized (lock) {
            int sequence = task.getSequence();
            // A sequence already in the map means the task is registered, so it is not run a
            // second time.
            if (!tasks.containsKey(sequence)) {
                tasks.put(sequence, task);
                getExecutor().execute(task);
            }
        }
    }

    void resubmitTask(BaseTask task) {
        if (task != null && tasks != null) {
            int sequence = task.getSequence();
            synchronized (lock) {
                // Unlike addTask, this runs the task again even when it is still registered, which
                // is how a GuardedTask repeats.
                if (!tasks.containsKey(sequence)) {
                    tasks.put(sequence, task);
                }
                getExecutor().execute(task);
            }
        }
    }

    public void cancelTask(int sequence) {
        removeTask(sequence, null);
    }

    private void removeTask(int sequence, Iterator<Integer> it) {
        synchronized (lock) {
            if (tasks != null && tasks.containsKey(sequence)) {
                BaseTask task = tasks.get(sequence);
                task.removeAllMessages();
                task.setTaskListener(null);
                task.cancel();
                // Removes the task only if it is still waiting in the pool queue; the cancel flag
                // covers one that has already started.
                queue.remove(task);
                // During cancelAllTasks the entry must be removed through the iterator to avoid a
                // ConcurrentModificationException.
                if (it == null) {
                    tasks.remove(sequence);
                } else {
                    it.remove();
                }
            }
        }
    }

    public void shutdown() {
        cancelAllTasks();
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
        if (queue != null) {
            queue.clear();
            queue = null;
        }

        if (null != client) {
            client.release();
            client = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public HttpStack getClient() {
        return this.client;
    }

    void unregisterTask(BaseTask task) {
        synchronized (lock) {
            int sequence = task.getSequence();
            if (tasks != null && tasks.containsKey(sequence)) {
                tasks.remove(sequence);
            }
        }
    }

}
