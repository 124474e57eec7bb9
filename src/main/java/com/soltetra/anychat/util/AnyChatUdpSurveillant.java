/*
 * Runs a timed network probe through the SDK's integer options and reports packet counts and a
 * loss percentage as JSON. A one-second timer sets options 161 to 163 on its first tick and resets
 * option 163 after check_time_S ticks. Half a second later, the result of reading three counters
 * is handed to the waiting callback. One probe runs at a time, guarded by the anyChatUdpState
 * field, which is set when a probe starts and cleared when its report is delivered. An optional
 * long-period timer repeats the probe and fans each report out to the registered AnyChatUdpEvent
 * listeners.
 */
package com.soltetra.anychat.util;

import android.os.Handler;
import android.os.Message;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.main.AnyChatJournal;
import com.soltetra.anychat.util.json.JSONObject;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 *	UDP链接监听
 *
 */
public class AnyChatUdpSurveillant {

    private static volatile AnyChatUdpSurveillant instance = null;

    /**
     * 短时间监听
     */
    private Timer timerShort;

    /**
     * The tick at which the probe ends. Ticks are one second apart starting at 0, so the default 6
     * delivers the report about 5.5 s after getConnectState. setCheckTime stores its argument plus
     * one, but assigning this field directly does not.
     */
    public int check_time_S = 6;

    /**
     * 短时间监听接口
     */
    private volatile AnyChatUdpState anyChatUdpState;

    /**
     * 长时间监听
     */
    private Timer timerLong;
    private final int TIME_UPDATE_L = 208;
    private final int TIME_UPDATE_S = 206;
    /**
     *  正常是使用[AnyChatUdpEvent]接口监听UDP状态
     */
    private CopyOnWriteArraySet<AnyChatUdpEvent> udpEvents;


    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the instance. That thread must have a Looper, and every report callback runs on it.
     */
    private final Handler myhHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }

        }
    };



    public static AnyChatUdpSurveillant getInstance() {
        // Double-checked locking on the volatile field, so concurrent first calls through here
        // share one instance.
        if (instance == null) {
            synchronized (AnyChatUdpSurveillant.class) {
                if (instance == null) instance = new AnyChatUdpSurveillant();
            }
        }
        return instance;
    }

    private Runnable run = new Runnable() {
        public void run() {
            int clientSenderPacket =  AnyChatCoreSDK.GetSDKOptionInt(166);
            int receiverGetPacket =  AnyChatCoreSDK.GetSDKOptionInt(164);
            int serverReceiverPacket = AnyChatCoreSDK.GetSDKOptionInt(165);
            float lostPacketRate = 0;
            // Example: 200 sent and 190 received gives (200 - 190) / 200 * 100 = 5.0. When
            // serverReceiverPacket is 0, or more were received than sent, the rate stays 0.
            if (serverReceiverPacket !=0 && clientSenderPacket - receiverGetPacket >= 0)
                lostPacketRate = (clientSenderPacket - receiverGetPacket) / (float) clientSenderPacket * 100;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientSenderPacket",clientSenderPacket);
            jsonObject.put("receiverGetPacket",receiverGetPacket);
            jsonObject.put("serverReceiverPacket",serverReceiverPacket);
            jsonObject.put("lostPacketRate",lostPacketRate);
            anyChatUdpState.onConnectSate(jsonObject);
            // Clearing the callback after delivery is what lets the next getConnectState start;
            // until then it returns 16.
            anyChatUdpState =null;
        }
    };

    public AnyChatUdpSurveillant() {
        udpEvents = new CopyOnWriteArraySet<>();
    }

    /**
     * The pending callback is cleared only while the short timer still exists. A report already
     * posted to the handler is therefore still delivered.
     */
    public void Destroy() {
        if (timerShort != null) {
            timerShort.cancel();
            timerShort = null;
            anyChatUdpState =null;
        }
        if (timerLong != null) {
            timerLong.cancel();
            timerLong = null;
        }
    }

    /**
     * 监听UDP连接状态
     * @param sendBitrate 发送码率
     * @param intervalSeconds 监听间隔时间
     * @return 连接建立成功返回0，已经建立则返回 16
     */
    public int connectListenerAuto(final int sendBitrate,int intervalSeconds){
        // A second call returns 16 until stopConnectListener or Destroy has cleared timerLong.
        if (timerLong!=null)return  16;
        timerLong = new Timer();
        // Fires at once and then every intervalSeconds. Timer rejects a non-positive period, so
        // intervalSeconds must be at least 1. A tick that arrives while a probe is pending gets 16
        // from getConnectState, and that tick is skipped.
        timerLong.schedule(new TimerTask() {
            @Override
            public void run() {
                getConnectState(sendBitrate, new AnyChatUdpState() {
                    @Override
                    public void onConnectSate(JSONObject object) {
                        // udpEvents is a CopyOnWriteArraySet, so listeners may be added or removed
                        // while this loop runs, and each listener is held at most once.
                        if (udpEvents != null && udpEvents.size() > 0) {
                            Iterator<AnyChatUdpEvent> iterator = udpEvents.iterator();
                            while (iterator.hasNext()) {
                                AnyChatUdpEvent anyChatUdpEvent = iterator.next();
                                anyChatUdpEvent.onConnectSate(object);
                            }
                        }
                    }
                });
            }

        },0,intervalSeconds*1000);
        return 0;
    }


    /**
     * 监听连接状态定时器 持续约设置的时间 然后返回监听结果
     * @param sendBitrate  设置 码率
     * @param anyChatUdpState
     * @return int  16 表示正在监听中 不能重复监听  0 表示开始监听成功等待返回监听结果
     */
    public synchronized int getConnectState(final int sendBitrate, AnyChatUdpState anyChatUdpState){

        // A non-null callback means a probe is still running or its report is still pending.
        if (this.anyChatUdpState !=null) {
            return 16;
        }
        this.anyChatUdpState =anyChatUdpState;
        timerShort = new Timer();
        timerShort.schedule(new TimerTask() {
            int time =0;
            @Override
            public void run() {
                time++;
                // The first tick fires immediately and only configures the SDK; later ticks just
                // count until time reaches check_time_S.
                if (time ==1){
                    AnyChatCoreSDK.SetSDKOptionInt(161, 1000);
                    AnyChatCoreSDK.SetSDKOptionInt(162, sendBitrate *1000);
                    AnyChatCoreSDK.SetSDKOptionInt(163, 1);
                }else {
                    if (time >= check_time_S){
                        AnyChatCoreSDK.SetSDKOptionInt(163, 0);
                        // The report is read 500 ms after the reset, on the handler's thread. The
                        // timer then cancels itself so no more ticks run.
                        myhHandler.postDelayed(run, 500);
                        timerShort.cancel();
                        timerShort = null;
                    }
                }
            }
        },0,1000);
        return 0;
    }

    public void registerAnyChatUdpEvent(AnyChatUdpEvent anyChatUdpEvent) {
        if (anyChatUdpEvent== null) {
            AnyChatJournal.error("registerQueueChangeEvent = " + anyChatUdpEvent);
            return;
        }
        if (udpEvents != null) {
            udpEvents.add(anyChatUdpEvent);
        }
    }

    public void setCheckTime(int check_time_S) {
        // Adds one because the first tick only configures the SDK. For example, setCheckTime(5)
        // stores 6, leaving five seconds between configuring and stopping.
        this.check_time_S = check_time_S+1;
    }

    public void stopConnectListener(){
        if (timerLong!=null){
            timerLong.cancel();
            timerLong = null;
        }
    }

    public void unregisterAnyChatUdpEvent(AnyChatUdpEvent anyChatUdpEvent) {
        if (anyChatUdpEvent == null) {
            AnyChatJournal.error("unregisterBvcpUdpEvent = " + anyChatUdpEvent);
            return;
        }
        if (udpEvents != null) {
            udpEvents.remove(anyChatUdpEvent);
        }
    }

    /**
     * 长期监听连接状态
     */
    public interface  AnyChatUdpEvent{
        void onConnectSate(JSONObject jsonObject);
    }

    /**
     * 短时间监听连接状态
     */
    public interface  AnyChatUdpState{
        void onConnectSate(JSONObject jsonObject);

    }

}
