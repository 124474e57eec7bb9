/*
 * Keeps one process-wide request queue, a TaskManager whose HTTP client passes requests through an
 * EncryptInterceptor, and turns each business call into a task submitted to it. Each query or
 * upload method builds its task from a task factory with the stored context and the queue, then
 * hands it to submit with the caller's handler, returning the task id for later cancel. release
 * closes the queue and drops the instance, and the next getInstance builds a fresh one; a caller
 * still holding the old manager then finds no queue, and submit returns -1.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.http.response.HttpResponse;
import app.http.client.HttpClientFactory;
import app.http.request.RequestBase;
import app.net.task.ResponseHandler;
import app.net.task.Task;
import app.net.task.TaskManager;
import app.net.task.TaskWatcher;
import app.net.task.HttpRequestTask;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.storage.ScDataStore.ScQsData;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.net.EncryptInterceptor;
import com.evtanix.plat.kaihu.task.ActivityTask;
import com.evtanix.plat.kaihu.task.ClientInfoTask;
import com.evtanix.plat.kaihu.task.DataStatisticsTask;
import com.evtanix.plat.kaihu.task.InfoListTask;
import com.evtanix.plat.kaihu.task.MapSubmitTask;
import com.evtanix.plat.kaihu.task.ShareTask;
import com.evtanix.plat.kaihu.task.StatisticsTask;
import com.evtanix.plat.kaihu.task.StepTitleTask;
import com.evtanix.plat.kaihu.task.UpdateTask;
import com.evtanix.plat.kaihu.task.VideoStatsTask;
import com.evtanix.plat.kaihu.util.ThreadUtil;

import java.util.Map;

/**
 * 网络请求接口封装类
 */
public class NetworkManager
{
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile NetworkManager instance;
    private Context appContext;

    private TaskManager requestQueue;

    private NetworkManager(Context con)
    {
        appContext = AppContextUtil.getAppContext(con);
        requestQueue = new TaskManager(HttpClientFactory.createClientWithInterceptors(appContext,
                new EncryptInterceptor(appContext)));
        SwitchConfig.getInstance(appContext);
    }

    /**
     * Only the first call's context is used; later calls return the existing manager whatever
     * context they pass. The local copy means the volatile field is read once on the fast path.
     */
    public static NetworkManager getInstance(Context con)
    {
        NetworkManager local = instance;
        if (local == null)
        {
            synchronized (NetworkManager.class)
            {
                local = instance;
                if (local == null)
                {
                    local = new NetworkManager(con);
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * static synchronized locks the same class monitor as the creation block in getInstance, so
     * release cannot interleave with construction.
     */
    public static synchronized void release()
    {
        if (instance != null)
        {
            instance.closeQueue();
            instance = null;
        }
    }

    public static boolean isReleased()
    {
        return instance == null;
    }

    public int queryBySession(ResponseHandler handler, String sessionId, String userId)
    {
        Task task = ClientInfoTask.ofSession(appContext, requestQueue, sessionId, userId);
        return submit(task, handler);
    }

    public int queryNetConfig(ResponseHandler handler)
    {
        Task task = ClientInfoTask.ofLocation(requestQueue, appContext);
        return submit(task, handler);
    }

    public int queryUserAuth(ResponseHandler handler)
    {
        Task task = ClientInfoTask.ofOutIp(requestQueue, appContext);
        return submit(task, handler);
    }

    public int queryByKeys(ResponseHandler handler, String... keys)
    {
        Task task = ClientInfoTask.ofKeys(requestQueue, appContext, keys);
        return submit(task, handler);
    }

    public int queryStatus(ResponseHandler handler)
    {
        Task task = InfoListTask.createImage(appContext, requestQueue);
        return submit(task, handler);
    }

    public int queryProgress(ResponseHandler handler)
    {
        Task task = InfoListTask.createVip(appContext, requestQueue);
        return submit(task, handler);
    }

    public int queryAccount(ResponseHandler handler)
    {
        Task task = InfoListTask.create(appContext, requestQueue);
        return submit(task, handler);
    }

    public int queryIdentity(ResponseHandler handler)
    {
        Task task = UpdateTask.create(appContext, requestQueue);
        return submit(task, handler);
    }

    public int uploadScQs(ResponseHandler handler, ScQsData data)
    {
        Task task = ActivityTask.createWithScData(appContext, requestQueue, data);
        return submit(task, handler);
    }

    public int uploadVideoResult(ResponseHandler handler, String result, String second)
    {
        Task task = VideoStatsTask.create(requestQueue, appContext, result, second);
        return submit(task, handler);
    }

    public int queryVideoInfo(ResponseHandler handler)
    {
        Task task = ShareTask.create(appContext, requestQueue);
        return submit(task, handler);
    }

    public int sendLocation(LocationInfo location, ResponseHandler handler)
    {

        Task task = InfoListTask.createWithLocation(appContext, location, requestQueue);
        return submit(task, handler);
    }

    public int queryStep(ResponseHandler handler, String currStep)
    {
        Task task = StepTitleTask.create(requestQueue, currStep, appContext);
        return submit(task, handler);
    }

    public int uploadLocation(ResponseHandler handler, LocationInfo location)
    {
        Task task = ActivityTask.createWithLocation(appContext, requestQueue, location);
        return submit(task, handler);
    }

    public int queryQsById(ResponseHandler handler, String qsId)
    {
        Task task = ActivityTask.createWithQsId(appContext, requestQueue, qsId);
        return submit(task, handler);
    }

    public int queryQsDetail(ResponseHandler handler, String qsId)
    {
        // Builds the same ActivityTask from qsId as queryQsById.
        Task task = ActivityTask.createWithQsId(appContext, requestQueue, qsId);
        return submit(task, handler);
    }

    /**
     * The "log" entry is added only for non-empty text, and logType becomes "action" in
     * logWithAction. Example: logEvent("x", "open") submits {log=x, action=open}, while
     * logEvent("", null) submits an empty map.
     */
    public int logEvent(String log, String logType)
    {
        Map<String, String> map = new ArrayMap<>();
        if (!TextUtils.isEmpty(log))
        {
            map.put("log", log);
        }
        return logWithAction(map, logType);
    }

    public Task buildTouchuanTask(String clientId, String extraInfo, String[] method, Map<String, String> touchuanInfo)
    {
        return DataStatisticsTask.create(appContext, clientId, extraInfo, requestQueue, method, touchuanInfo);
    }

    public Task buildSubmitTask(Map<String, String> map)
    {
        return StatisticsTask.create(requestQueue, appContext, map);
    }

    // 提交日志，不关心回调
    public int logWithAction(Map<String, String> params, String action)
    {
        // The caller's map is changed in place by adding "action"; a null map skips this and is
        // passed to MapSubmitTask as is.
        if (params != null && !TextUtils.isEmpty(action))
        {
            params.put("action", action);
        }
        Task task = MapSubmitTask.create(appContext, requestQueue, params);
        // Submitted with no watcher, so the caller gets only the task id back.
        return submit(task, null);
    }

    /**
     * Runs a prepared RequestBase on the shared queue and reports to the request's own
     * StringCallback on the main thread; nothing is delivered once the task is cancelled, and no
     * watcher is attached.
     */
    public int sendWithCallback(final RequestBase request)
    {
        final RequestBase.StringCallback callback = request.getListener();
        Task task = new HttpRequestTask(0, requestQueue)
        {

            @Override
            protected synchronized boolean handleError(final int code, final String msg)
            {
                // The error code and message are posted to onError; true is returned whether or
                // not a callback ran.
                if (!isCancelled() && callback != null)
                {
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onError(code, msg);
                        }
                    });
                }
                return true;
            }

            @Override
            protected void execute() throws Exception
            {
                handleRequest(request);
            }

            @Override
            protected boolean checkResponse(final HttpResponse response)
            {
                // A ResponseCallback gets the raw HttpResponse on the main thread and this returns
                // true; any other callback, or none, falls through to the base check.
                if (!isCancelled())
                {
                    if (callback instanceof RequestBase.ResponseCallback)
                    {
                        ThreadUtil.runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((RequestBase.ResponseCallback) callback).onResponse(response);
                            }
                        });
                        return true;
                    }
                }
                return super.checkResponse(response);
            }

            @Override
            protected synchronized boolean handleResponse(final HttpResponse response)
            {
                if (!isCancelled() && callback != null)
                {
                    // The body bytes are decoded with the platform default charset before onSucc
                    // is posted.
                    byte[] bytes = response.getData();
                    final String result = new String(bytes);
                    ThreadUtil.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onSucc(result);
                        }
                    });
                }
                return true;
            }
        };
        return submit(task, null);
    }

    public int submit(Task task, TaskWatcher handler)
    {
        // The watcher is attached before the task enters the queue; once closeQueue has run,
        // nothing is queued and -1 is returned.
        if (requestQueue != null)
        {
            task.setWatcher(handler);
            requestQueue.submit(task);
            return task.getTaskId();
        }
        return -1;
    }

    public void cancelAll()
    {
        if (requestQueue != null)
        {
            // Cancels through the queue's HTTP engine rather than by task id.
            requestQueue.getHttpEngine().cancelAll();
        }
    }

    public void cancel(int taskId)
    {
        requestQueue.cancel(taskId);
    }

    public void closeQueue()
    {
        if (requestQueue != null)
        {
            requestQueue.release();
            // Clearing the field turns later submit and cancelAll calls into no-ops.
            requestQueue = null;
        }
    }
}
