/*
 * Reports analytics through one shared tracker that the static calls create on first use. Each
 * report is wrapped in a UmsTask and queued on the tracker's own TaskExecutor. onActivityResume
 * stores a start time in a static field, and UmsRequestFactory reads it when the activity log
 * queued by onActivityPause is built. release shuts the executor down and drops the instance, so
 * the next call builds a fresh tracker.
 */
package com.evtanix.plat.kaihu.sdk.analytics;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.http.OkHttpClientFactory;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.http.task.Task;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;
import com.evtanix.plat.kaihu.sdk.http.task.TaskHandler;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;

import java.util.Map;

public class EventTracker {

    private static EventTracker instance;
    private Context context;
    private TaskExecutor engine;
    /**
     * Start of the current screen visit in epoch milliseconds. It stays 0 until markSessionStart
     * runs, and UmsRequestFactory reads it to compute the activity log duration.
     */
    static long sessionStartMillis;
    /**
     * Read by UmsRequestFactory to switch on request logging under the tag UmsLog.
     */
    public static boolean enabled;

    private EventTracker(Context con) {
        context = con;
        // The executor owns its HTTP client. shutdown releases it and nulls this field, after
        // which submitTask accepts no more work.
        engine = new TaskExecutor(OkHttpClientFactory.create(context, false));
        // Called only to initialise the flags singleton with this context; the returned instance
        // is not kept.
        SdkConfigFlags.getInstance(context);
    }

    /**
     * Releases the executor and clears the singleton, so the next getInstance builds a new tracker
     * with a new executor.
     */
    public static void release(){
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    public static EventTracker getInstance(Context con) {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker(con);
                }
            }
        }
        return instance;
    }

    public static void reportClientData(Context context) {
        getInstance(context).submitClientData(null);
    }

    public static void reportEvent(Context context, String eventIdentifier) {
        getInstance(context).submitEvent(null, eventIdentifier, null);
    }

    public static void reportEventWithParams(Context context, String eventIdentifier, Map<String, String> params) {
        getInstance(context).submitEvent(null, eventIdentifier, params);
    }

    public static void onActivityPause(Context context, String name) {
        recordActivityLog(context, name);
    }

    public static void onActivityResume(Context context) {
        markSessionStart(context);
    }

    public static void recordActivityLog(Context con, String name) {
        getInstance(con).submitActivityLog(null, name);
    }

    public static void markSessionStart(Context con) {
        sessionStartMillis = System.currentTimeMillis();
    }


    /**
     * Attaches the optional handler and queues the task, returning the task id. Once shutdown has
     * cleared the engine it returns -1 and the task is dropped without running.
     */
    private int submitTask(Task task, TaskHandler handler) {
        if (engine != null) {
            task.setWatcher(handler);
            engine.addTask(task);
            return task.getId();
        }
        return -1;
    }

    public int submitActivityLog(BaseRequestHandler handler, String activityName) {
        Task task = UmsTask.createActivityTask(context, engine, activityName);
        return submitTask(task, handler);
    }

    public int submitClientData(BaseRequestHandler handler) {
        Task task = UmsTask.createClientDataTask(context, engine);
        return submitTask(task, handler);
    }

    public int submitEvent(BaseRequestHandler handler, String eventId, Map<String, String> params) {
        Task task = UmsTask.createEventTask(context, engine, eventId, params);
        return submitTask(task, handler);
    }

    public void shutdown() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }
}
