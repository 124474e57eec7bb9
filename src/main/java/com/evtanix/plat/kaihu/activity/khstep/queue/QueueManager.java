/*
 * Runs one queueing attempt for a video session and relays its events to registered
 * QueueListeners. start records the parameters, arms the queue timeout and registers for
 * link-close and video-call events. startQueue then chains getAreas, enterArea and enterQueue,
 * each in the previous step's callback, and takes the first area or queue when no id was given.
 * When the SDK reports a service, onServiceNotify requests a video call and arms a call timeout
 * with the same waitTime. Errors and timeouts go to onQueueError and then to stop, which clears
 * the listeners, timers and registrations and drops the singleton.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.main.AnyChatJournal;
import com.soltetra.anychat.main.AnyChatLinkCloseEvent;
import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.main.AnyChatSDK;
import com.soltetra.anychat.queue.AnyChatEnterAreaEvent;
import com.soltetra.anychat.queue.AnyChatEnterQueueEvent;
import com.soltetra.anychat.queue.AnyChatQueueChangeEvent;
import com.soltetra.anychat.queue.AnyChatQueueOpt;
import com.soltetra.anychat.queue.AnyChatSyncAreasEvent;
import com.soltetra.anychat.util.AnyChatConverterUtils;
import com.soltetra.anychat.util.json.JSONException;
import com.soltetra.anychat.util.json.JSONObject;
import com.soltetra.anychat.video.AnyChatVideoCallEvent;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 账户排队操作管理类
 * 管理排队和视频邀请状态：排队超时，排队取消，视频邀请超时，视频建立，对方离开、拒绝，网络断开等主动中断等等。
 */
public class QueueManager implements AnyChatQueueChangeEvent, AnyChatVideoCallEvent, AnyChatLinkCloseEvent {

    public static final String TAG = "b";
    /**
     * Static, so it survives stop clearing the instance. It is set when a call is requested and
     * cleared on a call error or finish. stop(true) only cancels or hangs up a call while it is
     * true.
     */
    public static boolean videoCallActive;
    /**
     * start resets this to false, and stop cancels queuing on the server only while it is false.
     * The service and video-call handlers return early or skip their work when it is true.
     */
    private boolean stopped = false;//是否已停止
    /**
     * Set when the SDK reports that the call started. stop reads it to choose hanging up over
     * cancelling.
     */
    private boolean inVideoCall = false;//是否进入视频

    /**
     * onLinkCloseStatus reads this to decide whether a dropped link is reported while not queuing.
     * A successful enqueue and a failed call request clear it.
     */
    public boolean callRequested;//是否发起过视频请求
    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a partly
     * built manager.
     */
    private static volatile QueueManager instance;
    /**
     * Fires waitTime seconds after start unless onEnqueueDone cancels it first. It reports an
     * error, then calls stop(false), so any video call is left alone.
     */
    private Runnable queueTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if(listeners != null && listeners.size() > 0){
                AnyChatResult result = new AnyChatResult(100100);
                KaiHuLogger.info(TAG, "onQueueError errCode= " + result.errCode+"|errMsg="+result.errMsg);
                for(QueueListener listener : listeners){
                    listener.onQueueError(result);
                }
            }
            stop(false);
        }
    };

    /**
     * Armed by onServiceNotify once a call is requested and cancelled when the call starts or
     * errors. It reports the same error code as the queue timeout, but calls stop(true) so the
     * pending call is cancelled.
     */
    private Runnable callTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if(listeners != null && listeners.size() > 0){
                AnyChatResult result = new AnyChatResult(100100);
                KaiHuLogger.info(TAG, "onQueueError errCode= " + result.errCode+"|errMsg="+result.errMsg);

                for(QueueListener listener : listeners){
                    listener.onQueueError(result);
                }
            }
            stop(true);
        }
    };

    /**
     * stop sets instance to null, so the next call builds a fresh manager with new listeners and
     * timers. Anyone still holding the old reference keeps a stopped object.
     */
    public static QueueManager getInstance(){
        if(instance == null){
            synchronized (QueueManager.class){
                if(instance == null){
                    instance = new QueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在排队过程中出现的100以及-1错误可以忽略
     */
    private boolean shouldIgnoreError(int errCode){
        // Applies only while queuing is true. For example, code 100 is ignored during enterArea,
        // but it is reported once onEnqueueDone has cleared queuing.
        return queuing && (errCode == 100 || errCode == -1);
    }


    /**
     * Each SDK step runs inside the previous step's success callback. A failure at any step is
     * reported to listeners and ends in stop(false), unless shouldIgnoreError skips it.
     */
    private void startQueue(){
        AnyChatJournal.enable(true);//设置日志
        final AnyChatSDK anyChatSDK = AnyChatSDK.getInstance();
        //设置排队
        anyChatSDK.initQueueOpt(new AnyChatQueueOpt(0, priority));
        // This lets the SDK deliver onAreaChanged, onServiceNotify and the agent callbacks here.
        // onReceiveVideoCallStart and stop remove the registration.
        anyChatSDK.registerQueueChangeEvent(this);
        //获取区域列表
        anyChatSDK.getAreas(new AnyChatSyncAreasEvent() {
            @Override
            public void onSyncAreasDone(AnyChatResult result, JSONObject JsonData) {
                if (result.errCode == 0) {
                    KaiHuLogger.debug(TAG, "onSyncAreasDone="+JsonData);

                    // A caller-supplied areaId is kept. Only a null id is replaced by the id of
                    // the first entry in the reply's "areas" array.
                    if(areaId == null) {
                        areaId = JsonData.getJSONArray("areas").getJSONObject(0).getString("id");
                    }

                    KaiHuLogger.debug(TAG, "onSyncAreasDone="+areaId);

                    //进入区域
                    AnyChatSDK.getInstance().enterArea(areaId, new AnyChatEnterAreaEvent() {
                        @Override
                        public void onEnterAreaDone(AnyChatResult result, JSONObject JsonData) {
                            if (result.errCode == 0) {
                                KaiHuLogger.debug(TAG, "onEnterAreaDone="+JsonData);

                                // The same rule as for the area applies: a null queueId becomes
                                // the first entry of the "queues" array.
                                if(queueId == null) {
                                    queueId = JsonData.getJSONArray("queues").getJSONObject(0).getString("id");
                                }

                                KaiHuLogger.debug(TAG, "queueId="+queueId);
                                //进入排队（从头进入）
                                AnyChatSDK.getInstance().enterQueue(queueId, new AnyChatEnterQueueEvent() {
                                    @Override
                                    public void onEnqueueDone(AnyChatResult result, JSONObject JsonData) {
                                        // queuing is cleared before the error check, so
                                        // shouldIgnoreError below never skips a code here.
                                        queuing = false;
                                        // Any enqueue reply, success or failure, ends the queue
                                        // timeout.
                                        timeoutTimer.cancel(queueTimeoutTask);
                                        if (result.errCode != 0) {
                                            if(shouldIgnoreError(result.errCode)){
                                                return ;
                                            }
                                            if(listeners != null && listeners.size() > 0){
                                                KaiHuLogger.info(TAG, "onQueueError errCode= " + result.errCode+"|errMsg="+result.errMsg);
                                                for(QueueListener listener : listeners){
                                                    listener.onQueueError(result);
                                                }
                                            }
                                            stop(false);
                                        }else{
                                            KaiHuLogger.debug(TAG, "onEnqueueDone="+JsonData);
                                            // Clearing this means a later link close while not
                                            // queuing is reported to listeners.
                                            callRequested = false;
                                            if(listeners != null && listeners.size() > 0){
                                                //调整为从1开始计数
                                                JsonData.put("currentPos", JsonData.optInt("currentPos")+1);
                                                for(QueueListener listener : listeners) {
                                                    listener.onProcessChanged(JsonData);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onProcessChanged(JSONObject JsonData) {
                                        //直接添加1调整为从1开始计数
                                        if(JsonData != null) {
                                            // Unlike the enqueue reply, this adjustment runs even
                                            // without listeners. A null payload is still passed on
                                            // unchanged.
                                            JsonData.put("currentPos", JsonData.optInt("currentPos") + 1);
                                        }

                                        if(listeners != null && listeners.size() > 0){
                                            for(QueueListener listener : listeners){
                                                listener.onProcessChanged(JsonData);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // An ignored code returns without stop. The queue timeout is still
                                // armed and will end the attempt later.
                                if(shouldIgnoreError(result.errCode)){
                                    return ;
                                }
                                if(listeners != null && listeners.size() > 0){
                                    KaiHuLogger.info(TAG, "onQueueError errCode= " + result.errCode+"|errMsg="+result.errMsg);
                                    for(QueueListener listener : listeners){
                                        listener.onQueueError(result);
                                    }
                                }
                                stop(false);
                            }
                        }
                    });
                } else {
                    if(shouldIgnoreError(result.errCode)){
                        return ;
                    }
                    if(listeners != null && listeners.size() > 0){
                        KaiHuLogger.info(TAG, "onQueueError errCode= " + result.errCode+"|errMsg="+result.errMsg);
                        for(QueueListener listener : listeners){
                            listener.onQueueError(result);
                        }
                    }
                    stop(false);
                }
            }
        });
    }

    /**
     * 取消排队
     */
    public int stop(boolean cancelCall) {
        // The order matters: wasInVideoCall is captured before inVideoCall is reset, so the
        // hang-up or cancel choice below sees the state before stop.
        queuing = false;
        boolean wasInVideoCall = inVideoCall;
        inVideoCall = false;
        timeoutTimer.cancel(queueTimeoutTask);
        callTimer.cancel(callTimeoutTask);
        // Every notify loop checks for null, so no listener is called after this point.
        // addListener on this instance then does nothing.
        listeners = null;
        AnyChatSDK.getInstance().unregisterQueueChangeEvent(this);
        AnyChatSDK.getInstance().unregisterLinkCloseEvent(this);
        AnyChatSDK.getInstance().unregisterVideoCallEvent(this);

        if(!stopped) {
            AnyChatSDK.getInstance().cancelQueuing(null);
        }

        // Leaving the area happens on every stop, whether or not queuing was cancelled above.
        AnyChatSDK.getInstance().leaveArea(null);
        // A call is only torn down when the caller asks for it and a request was sent. A started
        // call is hung up, and one not yet started is cancelled.
        if (cancelCall && videoCallActive) {
            if(!wasInVideoCall){
                AnyChatSDK.getInstance().cancelVideoCall(-1);
            }
            else{
                AnyChatSDK.getInstance().hungupVideoCall(-1);
            }
        }
        active = false;
        // The singleton is dropped, so getInstance creates a new manager for the next attempt.
        instance = null;
        return 0;
    }

    /**
     * 开始排队
     * priority: 排队优先级
     * areaId： 区域Id，可以为null，为null则获取服务器中第一个
     * queueId： 排队Id，可以为null，为null则获取服务器中第一个
     * waitTime：超时时间（秒）
     */
    public void start(int priority, final String areaId, final String queueId, int waitTime, String strData) {
        // queuing is set first so shouldIgnoreError works for the area and queue steps.
        queuing = true;
        inVideoCall = false;

        startTime = System.currentTimeMillis();
        // The delay is in seconds; for example, a waitTime of 60 posts the task 60000 ms later.
        timeoutTimer.schedule(queueTimeoutTask, waitTime);

        stopped = false;
        active = true;
        this.areaId = areaId;
        this.queueId = queueId;
        this.priority = priority;
        this.strData = strData;
        this.waitTime = waitTime;
        // Link-close and video-call events are registered here. The queue-change registration
        // happens inside startQueue.
        AnyChatSDK.getInstance().registerLinkCloseEvent(this);
        AnyChatSDK.getInstance().registerVideoCallEvent(this);//保证视频邀请响应后可以退出排队
        startQueue();
    }
    /**
     * Iteration works on a snapshot, so a listener added during a notify loop does not disturb it.
     * Adding the same listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<QueueListener> listeners = new CopyOnWriteArraySet<>();
    public void addListener(QueueListener changeEvent) {
        if(changeEvent == null){
            KaiHuLogger.info(TAG, "registerQueueChangeEvent = " + changeEvent);
            return;
        }

        if(listeners != null) {
            listeners.add(changeEvent);
        }
    }

    /**
     * 是否有坐席：根据不同排队，有对应坐席。
     */
    public boolean hasAgent(String queueId) {
        // This returns true unless the reply parses and holds relateagentcount equal to 0. An
        // empty reply, a null reply, a missing key or a parse failure all count as having an
        // agent.
        String res = queryAgentInfo(AnyChatConverterUtils.toInt(queueId));
        KaiHuLogger.debug(TAG, "hasAnget="+res);
        if (res != null && res.length() > 0) {
            try {
                JSONObject json = new JSONObject(res);
                /*relateagentcount : 排队关联的坐席数*/
                if (json.has("relateagentcount") && json.optInt("relateagentcount") == 0) {
                    return false;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * @param queueId，排队ID
     */
    public String queryAgentInfo(int queueId) {
        // For queueId 7 this builds {"queueid":"7"}, with the id quoted as a string.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"queueid\":\"").append(queueId).append("\"");
        sb.append("}");

        return AnyChatCoreSDK.getInstance(null).QueryInfoFromServer(100, sb.toString(), 0);
    }

    /**
     * 队列流程变化通知
     */
    @Override
    public void onAreaChanged(JSONObject JsonData) {
        // Agent availability is checked again on every area change, using the stored queueId. With
        // no agents, the handler reports error -3 and stops.
        if(!hasAgent(queueId)){
            if(listeners != null && listeners.size() > 0){
                AnyChatResult result = new AnyChatResult(-3);
                KaiHuLogger.info(TAG, "onQueueError errCode= " + result.errCode+"|errMsg="+result.errMsg);
                for(QueueListener listener : listeners){
                    listener.onQueueError(result);
                }
            }
            stop(false);
        }
        // After a stop above, listeners is null, so this relay is skipped for the same event.
        if(listeners != null && listeners.size() > 0){
            for(QueueListener listener : listeners){
                listener.onAreaChanged(JsonData);
            }
        }
    }

    /**
     * 状态服务器断开
     */
    @Override
    public void onLinkCloseStatus(int errCode, String errMsg) {
        // Code 209 while queuing is reported as a queue error.
        if(errCode == 209 & QueueManager.getInstance().queuing){
            if(listeners != null && listeners.size() > 0){
                AnyChatResult result = new AnyChatResult(errCode, errMsg);
                KaiHuLogger.info(TAG, "onQueueError errCode= " + result.errCode+"|errMsg="+result.errMsg);
                for(QueueListener listener : listeners){
                    listener.onQueueError(result);
                }
            }
        }

        //不在排队中且未发起视频请求时通知错误
        if (!QueueManager.getInstance().queuing && !callRequested) {
            if(listeners != null && listeners.size() > 0){
                AnyChatResult result = new AnyChatResult(errCode, errMsg);
                KaiHuLogger.info(TAG, "onQueueError errCode= " + result.errCode+"|errMsg="+result.errMsg);
                for(QueueListener listener : listeners){
                    listener.onQueueError(result);
                }
            }
        }

        // Every link close ends the session with stop(true), so a requested or running call is
        // cancelled or hung up.
        stop(true);
    }

    /**
     * onAgentServiceInfoNotify：
     通知服务信息，例如调查类型、问卷内容等
     */
    @Override
    public void onAgentServiceInfoNotify(JSONObject JsonData) {

    }

    /**
     * 坐席状态发生变化，上班/下班/忙/闲
     */
    @Override
    public void onAgentStatusChanged(JSONObject JsonData) {
    }


    /**
     * 视频请求出错，错误码不为0时视为请求无效
     */
    @Override
    public void onReceiveVideoCallError(JSONObject JsonData) {
        // Only resets the call flags and the call timeout. The queue keeps running and listeners are
        // not told.
        if (!stopped && JsonData != null && JsonData.optInt("errorCode") != 0) {//错误码不为0
            videoCallActive = false;
            // Clearing callRequested lets a later link close while not queuing be reported as an
            // error again.
            callRequested = false;
            callTimer.cancel(callTimeoutTask);
        }
    }

    /**
     * 正常关闭视频通知
     */
    @Override
    public void onReceiveVideoCallFinish(JSONObject JsonData) {
        // The call is already over, so videoCallActive is cleared and stop(false) does not try to
        // cancel or hang it up.
        if(!stopped) {
            videoCallActive = false;
            this.stop(false);
        }
    }

    /**
     * JsonData： 开始视频JsonData
     */
    @Override
    public void onReceiveVideoCallStart(JSONObject JsonData) {
        // This makes a later stop(true) hang up the call rather than cancel it.
        inVideoCall = true;
        callTimer.cancel(callTimeoutTask);

        //视频开始后去除排队事件的注册
        AnyChatSDK.getInstance().unregisterQueueChangeEvent(this);
    }

    /**
     * 找到客服后向坐席（agentId）发起视频请求，JsonData为null时不处理
     */
    @Override
    public void onServiceNotify(JSONObject JsonData) {
        inVideoCall = false;
        if (JsonData == null){
            return ;
        }

        if(stopped){
            return ;
        }

        // The id is stored as text, but requestVideoCall reads the same key with getInt.
        agentId = JsonData.optString("agentId");

        long now = System.currentTimeMillis();

        JSONObject param = new JSONObject();
        param.put("isQeueu", true);

        param.put("startTime", startTime);
        // This is the time spent waiting in ms; for example, startTime 1000 and now 46000 give a
        // timeLong of 45000.
        param.put("timeLong", now - startTime);
        param.put("endTime", now);
        param.put("strData", strData);

        // It is set before the request so that a link drop during the request is not reported as a
        // queue error.
        callRequested = true;

        AnyChatSDK.getInstance().requestVideoCall(JsonData.getInt("agentId"), param.toString());
        videoCallActive = true;
        if(listeners != null && listeners.size() > 0){
            for(QueueListener listener : listeners){
                listener.onServiceNotify(JsonData);
            }
        }
        // The agent gets the same waitTime as the queue; for example, 60 gives 60 seconds to
        // accept before callTimeoutTask stops the session.
        callTimer.schedule(callTimeoutTask, waitTime);
    }

    @Override
    public void onReceiveVideoCallRequest(JSONObject JsonData) {
    }
    //--------------------------
    public boolean queuing = false;//排队中
    private String areaId;
    private int priority;//排队优先级
    private String queueId;
    private long startTime;
    private String agentId;
    private String strData;
    private int waitTime;
    private static boolean active;
    /**
     * The two timers are separate so cancelling the queue timeout never removes the call timeout.
     * Each Handler binds to the thread that constructs the manager, so getInstance must first run
     * on a thread with a Looper.
     */
    private DelayedTasks timeoutTimer = new DelayedTasks();
    private DelayedTasks callTimer = new DelayedTasks();
}
