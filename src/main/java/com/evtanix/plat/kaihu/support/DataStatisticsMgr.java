/*
 * Queues statistics tasks and sends them to NetworkManager one at a time. addEvent and addEventMap
 * build a task, append it and call sendNext. sendNext submits the head of the queue only while
 * canSend is true. The shared callback's onSendDone sets the flag back, removes the finished head
 * and submits the next task, so tasks go out in the order they were added. An error response also
 * advances the queue, so a failed task is dropped and not retried.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

import app.net.task.ResponseHandler;
import app.net.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataStatisticsMgr
{
    /**
     * The head of this list is the task in flight; it is removed only after its response arrives,
     * in onSendDone.
     */
    private static List<Task> pendingEvents = new ArrayList<Task>();
    private Context context;
    /**
     * False from a submit until its response, which stops a second task being submitted while one
     * is pending.
     */
    private boolean canSend = true;
    private volatile static DataStatisticsMgr instance = null;
    private ResponseHandler callback;
    
    private DataStatisticsMgr(Context context)
    {
        this.context = context;
    }
    
    /**
     * Returns the transaction id from submit, or -1 when nothing was sent because the queue is
     * empty, its head is null or a send is still pending.
     */
    private int sendNext()
    {
        if (pendingEvents.size() != 0 && pendingEvents.get(0) != null && canSend) {
            KaiHuLogger.debug("DataStatisticsMgr__", "9");
            canSend = false;
            return NetworkManager.getInstance(context).submit(pendingEvents.get(0), getCallback());
        }
        KaiHuLogger.debug("DataStatisticsMgr__", "*");
        return -1;
    }
    
    public static DataStatisticsMgr getInstance(Context context)
    {
        if (instance == null) {
            synchronized (DataStatisticsMgr.class) {
                if (instance == null) {
                    instance = new DataStatisticsMgr(context);
                }
            }
        }
        return instance;
    }
    
    private void onSendDone()
    {
        KaiHuLogger.debug("DataStatisticsMgr__", "10");
        canSend = true;
        if (pendingEvents.size() != 0) {
            pendingEvents.remove(0);
            KaiHuLogger.debug("DataStatisticsMgr__", "11");
        }
        sendNext();
    }
    
    private ResponseHandler getCallback()
    {
        if (callback == null) {
            callback = new ResponseHandler() {

                @Override
                public void handleMessage(int transactionId, int errorCode, Object result) {
                    // Only this transaction id advances the queue; success messages for other ids
                    // leave the flag and queue unchanged.
                    if (transactionId == 3087) {
                        onSendDone();
                    }
                }

                @Override
                public void handleError(int transactionId, int errorCode, Object result) {
                    // On error the head is removed and the next task is sent, the same as on
                    // success.
                    onSendDone();  // even error also send next
                }

            };
        }

        return callback;
    }
    
    /**
     * A return of -1 usually means the task was queued behind a pending send; it is submitted
     * later from onSendDone.
     */
    public int addEvent(String clientId, String extraInfo, String[] method, Map<String, String> touchuanInfo)
    {
        Task task = NetworkManager.getInstance(context).buildTouchuanTask(
            clientId, extraInfo, method, touchuanInfo);
        pendingEvents.add(task);
        return sendNext();
    }

    public int addEventMap(Map<String, String> attributes)
    {
        Task task = NetworkManager.getInstance(context).buildSubmitTask(attributes);
        pendingEvents.add(task);
        return sendNext();
    }
}
