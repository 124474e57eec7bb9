/*
 * Owns one TaskExecutor built on an OkHttp client with an EncryptInterceptor, and turns each fetch
 * or log call into a Task. submit attaches the watcher, queues the task and returns its id, or -1
 * once destroy has released the queue. The context passed to the first getInstance is kept until
 * releaseInstance; contexts passed later are ignored.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.sdk.api.EncryptInterceptor;
import com.evtanix.plat.kaihu.sdk.http.OkHttpClientFactory;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.http.task.Task;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;
import com.evtanix.plat.kaihu.sdk.http.task.TaskHandler;
import com.evtanix.plat.kaihu.sdk.request.KeysTask;
import com.evtanix.plat.kaihu.sdk.request.ListTask;
import com.evtanix.plat.kaihu.sdk.request.ParamsTask;
import com.evtanix.plat.kaihu.sdk.request.QsTask;
import com.evtanix.plat.kaihu.sdk.request.UpgradeTask;
import com.evtanix.plat.kaihu.sdk.request.WtQsTask;

import java.util.Map;

public class QsRequestManager {
    private Context appContext;
    private TaskExecutor requestQueue;
    /**
     * volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile QsRequestManager instance;

    /**
     * Locks the same class monitor as the creation block in getInstance, so release and creation
     * cannot interleave.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check ensures concurrent first calls build only one.
     */
    public static QsRequestManager getInstance(Context con) {
        if (instance == null) {
            synchronized (QsRequestManager.class) {
                if (instance == null) {
                    instance = new QsRequestManager(con);
                }
            }
        }
        return instance;
    }

    public static boolean isReleased() {
        return instance == null;
    }

    private QsRequestManager(Context con) {
        this.appContext = con;
        requestQueue = new TaskExecutor(OkHttpClientFactory.createWithInterceptors(appContext, new EncryptInterceptor(appContext)));
        // The result is discarded; only the call's effect on SdkConfigFlags matters here.
        SdkConfigFlags.getInstance(appContext);
    }

    public void cancelTask(int taskId) {
        if (requestQueue != null) {
            requestQueue.cancelTask(taskId);
        }
    }

    public void cancelPendingTasks() {
        if (requestQueue != null) {
            // Cancels every queued task on the engine, unlike cancelTask, which cancels a single
            // id.
            requestQueue.getEngine().cancelAll();
        }
    }

    public int checkUpgrade(BaseRequestHandler watcher) {
        return submit(UpgradeTask.create(appContext, requestQueue), watcher);
    }

    public int fetchKeys(BaseRequestHandler watcher, String... keys) {
        return submit(KeysTask.create(requestQueue, appContext, keys), watcher);
    }

    public int fetchList(BaseRequestHandler watcher) {
        return submit(ListTask.createList(appContext, requestQueue), watcher);
    }

    public int fetchCommentList(BaseRequestHandler watcher) {
        return submit(ListTask.createCommentList(appContext, requestQueue), watcher);
    }

    public int fetchQs(BaseRequestHandler watcher, String qsid) {
        return submit(QsTask.create(appContext, requestQueue, qsid), watcher);
    }

    public int fetchQsList(BaseRequestHandler watcher) {
        return submit(QsTask.createList(appContext, requestQueue), watcher);
    }

    public int fetchPromptList(BaseRequestHandler watcher) {
        return submit(ListTask.createPromptList(appContext, requestQueue), watcher);
    }


    public int fetchWtQsList(BaseRequestHandler watcher) {
        return submit(WtQsTask.create(appContext, requestQueue), watcher);
    }

    /**
     * An empty event name omits the "log" entry; the request still goes out through logAction.
     */
    public int logEvent(String eventName, String paramName) {
        Map<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(eventName)) {
            params.put("log", eventName);
        }
        return logAction(params, paramName);
    }

    public int logAction(Map<String, String> params, String actionName) {
        // "action" is added only for a non-empty name; null params skip this and are passed on to
        // ParamsTask as they are.
        if (params != null && !TextUtils.isEmpty(actionName)) {
            params.put("action", actionName);
        }
        // Sent with no handler, so its result is not reported to anyone.
        return submit(ParamsTask.create(appContext, requestQueue, params), null);
    }

    public void destroy() {
        if (requestQueue != null) {
            requestQueue.release();
            // Nulling the queue turns later submit and cancel calls into no-ops, and submit then
            // returns -1.
            requestQueue = null;
        }
    }

    public int submit(Task request, TaskHandler handler) {
        if (requestQueue != null) {
            // The watcher is attached before queueing, so it is in place before the task can run.
            request.setWatcher(handler);
            requestQueue.addTask(request);
            return request.getId();
        }
        return -1;
    }

}
