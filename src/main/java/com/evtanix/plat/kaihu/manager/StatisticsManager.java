/*
 * Queues statistics tasks and sends them one at a time through SessionManager.runTask. canSend
 * acts as a gate: sendNext clears it while the head task is in flight, and onRecordSent sets it
 * again, drops the head and sends the next task. The queue is static, so every instance shares it.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import app.download.task.BaseTask;
import app.download.task.MessageHandler;
import com.evtanix.plat.kaihu.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsManager {

    private static volatile StatisticsManager instance;
    private Context context;

    /**
     * False while the head task is being sent, which keeps at most one task in flight.
     */
    private boolean canSend = true;
    private static List<BaseTask> dataList = new ArrayList();
    private MessageHandler callback;

    /**
     * Created once and reused, so every send shares one handler bound to this manager.
     */
    private MessageHandler getCallback() {
        if (callback == null) {
            callback = new RetryResponseHandler(this);
        }

        return callback;
    }

    /**
     * The head is removed only here, so a task stays queued until this runs. If it never runs,
     * canSend stays false, and each later report adds its task and returns -1.
     */
    final void onRecordSent() {
        Logger2.log("DataStatisticsMgr__", "10");

        canSend = true;

        if (dataList.size() != 0) {
            dataList.remove(0);
            Logger2.log("DataStatisticsMgr__", "11");
        }

        sendNext();
    }

    private StatisticsManager(Context context) {
        this.context = context;
    }

    /**
     * The first context passed is kept for the life of the process; unlike SpeechInput, this does
     * not convert it to the application context.
     */
    public static StatisticsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 when a send is already in flight, and the new task waits in the queue behind the
     * current one.
     */
    public int report(Map<String, String> params) {
        // 1.初始化FrameTask
        BaseTask task = SessionManager.getInstance(context).createStatisticsTask(params);
        // 2.加入待发送队列
        dataList.add(task);
        // 3.发送请求
        return sendNext();
    }

    public int reportWithParams(String tagName, String tagStepName,
            String[] extras, Map<String, String> params) {
        // 1.初始化FrameTask
        BaseTask task = SessionManager.getInstance(context).createH5StepsTask(
                tagName, tagStepName, extras, params);
        // 2.加入待发送队列
        dataList.add(task);
        // 3.发送请求
        return sendNext();
    }

    /**
     * Returns -1 without sending when the queue is empty, the head is null or a send is still in
     * flight. Otherwise it returns runTask's result for the head.
     */
    private int sendNext() {
        if (dataList.size() == 0
                || dataList.get(0) == null
                || !canSend) {
            Logger2.log("DataStatisticsMgr__", "*");
            return -1;
        }
        Logger2.log("DataStatisticsMgr__", "9");
        canSend = false;
        return SessionManager.getInstance(context).runTask(dataList.get(0),
                getCallback());
    }
}
