/*
 * Collects usage statistics by turning static calls into UmsTask instances and queuing them on a
 * TaskManager built from an HTTP client for the plugin context. A lazily created singleton owns
 * that TaskManager, and the static helpers reach it through getInstance. Each submit method ends
 * in dispatch, which returns the task's sequence number, or -1 once the sender has been closed.
 * markStart records the session start time that activity-log requests read later. destroy shuts
 * the sender down and clears the singleton, so the next call builds a fresh one.
 */
package app.stat;

import app.net.client.HttpClientFactory;
import app.download.task.BaseTask;
import app.download.task.MessageHandler;
import app.download.task.TaskListener;
import app.download.task.TaskManager;

import android.content.Context;

import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.manager.ConfigFlags;

import java.util.Map;

public class StatManager {

    /**
     * UmsRequestFactory.buildRequest reads this as the cacheable flag of each request it builds.
     */
    public static boolean enabled;

    /**
     * Package-visible, so postActivityLog can read it for the start time and the duration. It
     * stays 0 until markStart runs, and in that case the reported duration equals the current
     * epoch milliseconds.
     */
    static long startTime;

    private TaskManager sender;

    private static StatManager instance;

    private Context context;

    private StatManager(Context context) {
        // The plugin context replaces the given one before the HTTP client and the config flags
        // are built from it.
        this.context = PluginUtils.getPluginContext(context);
        sender = new TaskManager(HttpClientFactory.createClient(this.context, false));
        ConfigFlags.getInstance(this.context);
    }

    /**
     * Only the context of the first call is used. Later calls return the existing instance
     * whatever context they pass.
     */
    public static StatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StatManager.class) {
                if(instance == null) {
                    instance = new StatManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends a client-data task (taskId 1). When that task succeeds, it also queues replays of
     * previously failed requests.
     */
    public static void flush(Context context) {
        getInstance(context).submit(null);
    }

    /**
     * The string goes out as the activities field of an activity-log request, not as an event id.
     */
    public static void sendRequest(Context context, String activities) {
        getInstance(context).submitWithEvent(null, activities);
    }

    /**
     * Records the session start time.
     * @param context
     */
    public static void markStart(Context context) {
        // The context is ignored. The value is a wall-clock timestamp shared by the whole process.
        startTime = System.currentTimeMillis();
    }

    /**
     * Despite the eventId parameter, this sends an activity log through sendRequest, not an event.
     */
    public static void report(Context context, String eventId) {
        sendRequest(context, eventId);
    }

    public static void start(Context context) {
        markStart(context);
    }

    /**
     * Nulling sender makes each later dispatch return -1 without queuing anything.
     */
    public void close() {
        if(sender != null) {
            sender.shutdown();
            sender = null;
        }
    }

    /**
     * Sends an event task with no extra parameters and no listener.
     */
    public static void send(Context context, String event) {
        getInstance(context).submitWithParams(null, event, null);
    }

    public static void sendWithParams(Context context, String event, Map<String, String> params) {
        getInstance(context).submitWithParams(null, event, params);
    }

    public int submit(MessageHandler handler) {
        BaseTask task = UmsTask.createClientDataTask(context, sender);
        return dispatch(task, handler);
    }

    public int submitWithParams(MessageHandler handler, String eventId, Map<String, String> params) {
        BaseTask task = UmsTask.createEventTask(context, sender, eventId, params);
        return dispatch(task, handler);
    }

    public int submitWithEvent(MessageHandler handler, String activities) {
        BaseTask task = UmsTask.createActivityLogTask(context, sender, activities);
        return dispatch(task, handler);
    }

    /**
     * Example: after close() the sender is null, so the task is never queued and the caller gets
     * -1. Otherwise the listener is attached before queuing, so no completion can be missed.
     */
    private int dispatch(BaseTask task, TaskListener listener) {
        int sequence = -1;
        if(sender != null) {
            task.setTaskListener(listener);
            sender.addTask(task);
            sequence = task.getSequence();
        }
        return sequence;
    }

    /**
     * Shuts down this instance's sender. The next getInstance call builds a new manager with a new
     * TaskManager.
     */
    public static void destroy() {
        if(instance != null) {
            instance.close();
            instance = null;
        }
    }
}
