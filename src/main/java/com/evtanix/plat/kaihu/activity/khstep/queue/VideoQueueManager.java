/*
 * Singleton that drives one video-queue session and fans SDK events out to registered
 * QueueListeners. start records the parameters, posts the timeout task and registers for
 * link-close and video-call events. initSdk then requests the area list, which SyncAreasCallback,
 * EnterAreaCallback and EnqueueCallback carry through to entering a queue. When the server assigns
 * an agent, onServiceNotify requests a video call. stopQueuing tears everything down, nulls the
 * listeners and clears the static instance, so the next session must begin from a fresh
 * getInstance.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.main.AnyChatJournal;
import com.soltetra.anychat.main.AnyChatLinkCloseEvent;
import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.main.AnyChatSDK;
import com.soltetra.anychat.queue.AnyChatQueueChangeEvent;
import com.soltetra.anychat.queue.AnyChatQueueOpt;
import com.soltetra.anychat.util.AnyChatConverterUtils;
import com.soltetra.anychat.util.json.JSONException;
import com.soltetra.anychat.util.json.JSONObject;
import com.soltetra.anychat.video.AnyChatVideoCallEvent;
import com.evtanix.plat.kaihu.util.Logger2;

import java.util.concurrent.CopyOnWriteArraySet;

public class VideoQueueManager implements AnyChatQueueChangeEvent, AnyChatVideoCallEvent, AnyChatLinkCloseEvent {
    private static volatile VideoQueueManager instance;
    private static boolean active;
    public static final String TAG = "g";
    /**
     * Static, so it outlives the instance cleared by stopQueuing. It is set when a video call is
     * requested and cleared on a call error or finish, and it decides whether stopQueuing(true)
     * touches the call at all.
     */
    public static boolean videoCallRequested;
    String areaId;
    private String agentId;
    private String extraData;
    public boolean inQueue;
    /**
     * The set ignores a listener added twice, and copy-on-write iteration tolerates additions
     * during a notification loop. stopQueuing sets it to null, which is why every loop checks for
     * null first.
     */
    CopyOnWriteArraySet<QueueListener> listeners;
    private int priority;
    String queueId;
    public boolean requesting;
    private long startTime;
    private boolean stopped = false;
    private Runnable finishTask;
    TaskScheduler timeoutHandler;
    private TaskScheduler finishHandler;
    Runnable timeoutTask;
    private boolean videoStarted = false;

    public VideoQueueManager() {
        this.timeoutTask = new QueueErrorRunnable(this);
        this.finishTask = new QueueFinishRunnable(this);
        this.timeoutHandler = new TaskScheduler();
        this.finishHandler = new TaskScheduler();
        this.listeners = new CopyOnWriteArraySet<>();
        this.inQueue = false;
    }

    /**
     * A null listener is only logged. After stopQueuing the set is null, so listeners added to
     * that old instance are dropped without any message.
     */
    public void addListener(QueueListener queueListener) {
        if (queueListener == null) {
            Logger2.error(TAG, "registerQueueChangeEvent = " + queueListener);
        } else if (this.listeners != null) {
            this.listeners.add(queueListener);
        }
    }

    private void initSdk() {
        AnyChatJournal.enable(true);
        AnyChatSDK instance = AnyChatSDK.getInstance();
        instance.initQueueOpt(new AnyChatQueueOpt(0, this.priority));
        instance.registerQueueChangeEvent(this);
        instance.getAreas(new SyncAreasCallback(this));
    }

    /**
     * Returns false only when the answer parses and holds relateagentcount equal to 0. For
     * example, {"relateagentcount":0} gives false and {"relateagentcount":2} gives true, while a
     * null, empty or unparseable answer gives true.
     */
    public boolean hasAgent(String str) {
        String queryQueueInfo = queryQueueInfo(AnyChatConverterUtils.toInt(str).intValue());
        Logger2.info(TAG, "hasAnget=" + queryQueueInfo);
        if (queryQueueInfo != null && queryQueueInfo.length() > 0) {
            try {
                JSONObject jSONObject = new JSONObject(queryQueueInfo);
                if (!jSONObject.has("relateagentcount") || jSONObject.optInt("relateagentcount") != 0) {
                    return true;
                }
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    // While queuing, errors 100 and -1 are ignored instead of ending the queue
    final boolean shouldRetry(int i) {
        if (!this.inQueue) {
            return false;
        }
        if (i != 100) {
            return i == -1;
        } else {
            return true;
        }
    }

    public static VideoQueueManager getInstance() {
        if (instance == null) {
            synchronized (VideoQueueManager.class) {
                if (instance == null) {
                    instance = new VideoQueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * areaId and queueId are preset area and queue ids (null takes the first offered), waitTime
     * is the timeout in seconds, and strData goes with the call request.
     */
    public void start(int priority, String areaId, String queueId, int waitTime, String strData) {
        // The timeout is posted first. With waitTime 60, QueueErrorRunnable runs 60 seconds later
        // unless the enqueue answer or stopQueuing removes it.
        this.inQueue = true;
        this.videoStarted = false;
        this.startTime = System.currentTimeMillis();
        this.timeoutHandler.postTask(this.timeoutTask, waitTime);
        this.stopped = false;
        active = true;
        this.areaId = areaId;
        this.queueId = queueId;
        this.priority = priority;
        this.extraData = strData;
        AnyChatSDK.getInstance().registerLinkCloseEvent(this);
        AnyChatSDK.getInstance().registerVideoCallEvent(this);
        initSdk();
    }

    public String queryQueueInfo(int i) {
        return AnyChatCoreSDK.getInstance(null).QueryInfoFromServer(100, "{\"queueid\":\"" + i + "\"}", 0);
    }

    /**
     * Returns 0 on its single path. videoStarted is captured before being reset so the choice
     * below still sees it. With z true and a call requested, a call that never started is
     * cancelled and a started one is hung up; with z false, the call is left alone.
     */
    public int stopQueuing(boolean z) {
        this.inQueue = false;
        boolean wasStarted = this.videoStarted;
        this.videoStarted = false;
        this.timeoutHandler.removeTask(this.timeoutTask);
        this.finishHandler.removeTask(this.finishTask);
        this.listeners = null;
        AnyChatSDK.getInstance().unregisterQueueChangeEvent(this);
        AnyChatSDK.getInstance().unregisterLinkCloseEvent(this);
        AnyChatSDK.getInstance().unregisterVideoCallEvent(this);
        if (!this.stopped) {
            AnyChatSDK.getInstance().cancelQueuing(null);
        }
        AnyChatSDK.getInstance().leaveArea(null);
        if (z && videoCallRequested) {
            if (!wasStarted) {
                AnyChatSDK.getInstance().cancelVideoCall(-1);
            } else {
                AnyChatSDK.getInstance().hungupVideoCall(-1);
            }
        }
        active = false;
        // The next getInstance builds a new manager, so areaId, queueId and listeners do not carry
        // over, while the static videoCallRequested keeps its value.
        instance = null;
        return 0;
    }

    @Override
    public void onAreaChanged(JSONObject jSONObject) {
        // When the queue has no agent left, listeners get error -3 and the session stops. Because
        // stopQueuing nulls the listeners, the area change itself is then not forwarded.
        if (!hasAgent(this.queueId)) {
            if (!(this.listeners == null || this.listeners.size() <= 0)) {
                AnyChatResult anyChatResult = new AnyChatResult(-3);
                Logger2.error(TAG, "onQueueError errCode= " + anyChatResult.errCode + "|errMsg=" + anyChatResult.errMsg);
                for (QueueListener queueListener : this.listeners) {
                    queueListener.onQueueError(anyChatResult);
                }
            }
            stopQueuing(false);
        }
        if (this.listeners != null && this.listeners.size() > 0) {
            for (QueueListener queueListener2 : this.listeners) {
                queueListener2.onAreaChanged(jSONObject);
            }
        }
    }

    @Override
    public void onAgentServiceInfoNotify(JSONObject jSONObject) {
    }

    @Override
    public void onAgentStatusChanged(JSONObject jSONObject) {
    }

    @Override
    public void onServiceNotify(JSONObject jSONObject) {
        this.videoStarted = false;
        if (jSONObject != null && !this.stopped) {
            this.agentId = jSONObject.optString("agentId");
            // The wait time goes with the call request. For example, startTime 1000 and a current
            // time of 4000 give timeLong 3000 and endTime 4000.
            long currentTimeMillis = System.currentTimeMillis();
            JSONObject param = new JSONObject();
            param.put("isQeueu", true);
            param.put("startTime", this.startTime);
            param.put("timeLong", currentTimeMillis - this.startTime);
            param.put("endTime", currentTimeMillis);
            param.put("strData", this.extraData);
            this.requesting = true;
            AnyChatSDK.getInstance().requestVideoCall(jSONObject.getInt("agentId"), param.toString());
            videoCallRequested = true;
            if (this.listeners != null && this.listeners.size() > 0) {
                for (QueueListener queueListener : this.listeners) {
                    queueListener.onServiceNotify(jSONObject);
                }
            }
            this.finishHandler.removeTask(this.finishTask);
        }
    }

    @Override
    public void onReceiveVideoCallError(JSONObject jSONObject) {
        if (this.stopped) {
            return;
        }
        // Only a nonzero errorCode clears the request flags; a missing errorCode reads as 0 and
        // changes nothing.
        if (jSONObject != null && jSONObject.optInt("errorCode") != 0) {
            videoCallRequested = false;
            this.requesting = false;
        }
    }

    @Override
    public void onReceiveVideoCallFinish(JSONObject jSONObject) {
        if (this.stopped) {
            return;
        }
        videoCallRequested = false;
        stopQueuing(false);
    }

    @Override
    public void onReceiveVideoCallRequest(JSONObject jSONObject) {
    }

    @Override
    public void onReceiveVideoCallStart(JSONObject jSONObject) {
        this.videoStarted = true;
        AnyChatSDK.getInstance().unregisterQueueChangeEvent(this);
    }

    @Override
    public void onLinkCloseStatus(int i, String str) {
        int i2 = 1;
        // Decides which closes are reported, reading inQueue through getInstance() rather than
        // this. With inQueue true and code 209, listeners hear the error; otherwise they hear it
        // only when neither inQueue nor requesting is set. For example, inQueue true with code 5
        // is not reported. Every path then calls stopQueuing(true).
        if (!(getInstance().inQueue & i == 209)) {
            if (!(getInstance().inQueue || this.requesting)) {
                i2 = 0;
            }
            if (i2 == 0 && this.listeners != null && this.listeners.size() > 0) {
                AnyChatResult anyChatResult = new AnyChatResult(i, str);
                Logger2.error(TAG, "onQueueError errCode= " + anyChatResult.errCode + "|errMsg=" + anyChatResult.errMsg);
                for (QueueListener queueListener : this.listeners) {
                    queueListener.onQueueError(anyChatResult);
                }
            }
        } else if (!(this.listeners == null || this.listeners.size() <= 0)) {
            AnyChatResult anyChatResult2 = new AnyChatResult(i, str);
            Logger2.error(TAG, "onQueueError errCode= " + anyChatResult2.errCode + "|errMsg=" + anyChatResult2.errMsg);
            for (QueueListener queueListener2 : this.listeners) {
                queueListener2.onQueueError(anyChatResult2);
            }
        }
        stopQueuing(true);
    }
}
