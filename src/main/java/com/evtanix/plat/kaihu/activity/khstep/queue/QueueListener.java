/*
 * Callbacks through which QueueManager passes queue and video-request errors, position changes,
 * area changes and the found-service notice to the screens that registered them.
 */
package com.evtanix.plat.kaihu.activity.khstep.queue;

import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.util.json.JSONObject;

public interface QueueListener{
    // 排队或视频请求出错、超时
    void onQueueError(AnyChatResult result);

    //排队位置变动回调
    void onProcessChanged(JSONObject JsonData);

    //区域信息变化
    void onAreaChanged(JSONObject JsonData);
    
    //找到客服通知
    void onServiceNotify(JSONObject JsonData);
}
