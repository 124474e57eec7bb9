/*
 * Starts a file upload through the AnyChat SDK and reports its progress to a listener by polling
 * on a Timer. start gets a task id from an SDK option, passes it with localPath to TransFileEx
 * and, if that call returns 0, schedules a task that calls getStatus every intervalTime seconds
 * and sends a JSON snapshot to onFileUploadDone. Polling ends through stopPolling once progress
 * reaches 100, the status leaves 1 and 2, or cancel succeeds. start must run before cancel or
 * getStatus, because it sets the task id and the out-param they rely on.
 */
package com.soltetra.anychat.transfer;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatOutParam;
import com.soltetra.anychat.main.AnyChatJournal;
import com.soltetra.anychat.util.AnyChatConverterUtils;
import com.soltetra.anychat.util.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  任务上传
 */
public class AnyChatUploadTask extends AnyChatTask {

    /**SDK输出参数*/
    private AnyChatOutParam mAnyChatOutParam;
    /**SDK*/
    private AnyChatCoreSDK anyChatSDK;

    /** 本地地址 */
    private String localPath;
    /**间隔时间*/
    private int intervalTime;
    /**  状态定时器  */
    private Timer timer;
    /**  状态轮询任务  */
    private TimerTask timerTask;
    /** 上传事件 */
    public AnyChatFileUploadEvent onFileUploadDone;
    /**
     * Set in start and passed both to TransFileEx and to each status query; it stays null until
     * start runs.
     */
    private String uploadTaskguid;

    /**
     * intervalTime is in seconds; start multiplies it by 1000 to get the timer period in
     * milliseconds.
     */
    public AnyChatUploadTask(String localPath,int intervalTime,AnyChatFileUploadEvent onFileUploadDone){
        this.localPath=localPath;
        this.onFileUploadDone=onFileUploadDone;
        this.intervalTime=intervalTime;
        anyChatSDK=AnyChatCoreSDK.getInstance(null);
    }

    @Override
    public void cancel() {
        // mAnyChatOutParam is assigned only in start and getStatus, so cancel needs start first;
        // the integer sent is read from whichever of them assigned it last.
        int ret = anyChatSDK.CancelTransTask(0, mAnyChatOutParam.GetIntValue());
        //取消任务后将计时器和轮询取消
        if (ret == 0){
            stopPolling();
        }else {
            AnyChatJournal.error(" cancelUploadTask = " + ret);
        }

    }

    /**
     * Runs on the timer thread when polling ends and on the caller's thread from cancel, hence
     * synchronized; the null checks make a second call do nothing.
     */
    private synchronized void stopPolling() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 查询状态
     */
    @Override
    public AnyChatTaskState getStatus() {
        AnyChatTaskState anyChatTaskState=new AnyChatTaskState();
        // A fresh out-param per query, which replaces the one cancel later reads.
        mAnyChatOutParam =new AnyChatOutParam();

        int ret= anyChatSDK.QueryTransTaskInfoEx(uploadTaskguid,6, mAnyChatOutParam);
        // On a nonzero return the error is only logged and the state comes back without any field
        // set here.
        if (ret==0){
            String status=mAnyChatOutParam.GetStrValue();
            JSONObject json = new JSONObject(status);
            int status_cmd = json.optInt("status");
            float bitRate = AnyChatConverterUtils.toFloat(json.optInt("bitRate"));
            anyChatTaskState.bitRate=bitRate;
            anyChatTaskState.status=status_cmd;
            // Progress is read only for status 2; for example status 2 with progress 45 gives
            // process 45.0, while other statuses leave process unset.
            if (status_cmd==2){
                //获取上传进度
                float process=AnyChatConverterUtils.toFloat(json.optInt("progress"));
                anyChatTaskState.process=process;
            }


        }else {
            AnyChatJournal.error(" getStatusUploadTask = " + ret);
        }

        return anyChatTaskState;
    }

    @Override
    public void start() {
        //初始化SDK内参
        mAnyChatOutParam =new AnyChatOutParam();
        uploadTaskguid=AnyChatCoreSDK.GetSDKOptionString(29);

        // If this returns nonzero, no timer is created and the listener is never called.
        int ret=anyChatSDK.TransFileEx(uploadTaskguid,0,localPath,0,"");

        if (ret == 0){
            timer = new Timer();
            timerTask= new TimerTask() {
                public void run() {
                    // Runs on the Timer's background thread, so the listener is called there too.
                    AnyChatTaskState anyChatTaskState=getStatus();
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("taskId",uploadTaskguid);
                    jsonObject.put("process",anyChatTaskState.process);
                    jsonObject.put("bitRate",anyChatTaskState.bitRate);
                    jsonObject.put("status",anyChatTaskState.status);
                    // Progress 100, or any status other than 1 or 2, goes to the listener as the
                    // last state, and polling stops.
                    if(anyChatTaskState.process!=100){
                        switch (anyChatTaskState.status){
                            case 1:
                            case 2:
                                onFileUploadDone.OnTaskStatusChanged(jsonObject);
                                break;
                            default:
                                onFileUploadDone.OnTaskStatusChanged(jsonObject);
                                stopPolling();
                                break;
                        }
                    }else {
                        onFileUploadDone.OnTaskStatusChanged(jsonObject);
                        stopPolling();
                    }
                }
            };
            // Delay 0 polls at once; intervalTime 2 then polls every 2000 ms, while 0 gives a
            // period Timer.schedule rejects with IllegalArgumentException.
            timer.schedule(timerTask,0,intervalTime*1000);
        }else {
            AnyChatJournal.error(" startUploadTask = " + ret);
        }
    }
}
