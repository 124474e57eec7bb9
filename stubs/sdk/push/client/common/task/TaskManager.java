package sdk.push.client.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push core's task runner (the push core is not available): one background
 * thread; shutdown stops it and a later getInstance makes a new one.
 */
public class TaskManager {
    private static TaskManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void shutdown() {
        synchronized (TaskManager.class) {
            executor.shutdownNow();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
