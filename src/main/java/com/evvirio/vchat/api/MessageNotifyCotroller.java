/*
 * An engine message listener that turns each notification into an Android Message and sends it to
 * the given Handler, so the app handles codes on that handler's thread. The id becomes what and
 * the JSON text becomes obj.
 */
package com.evvirio.vchat.api;

import android.os.Handler;
import android.os.Message;

import com.apexsoft.vchatengine.VChatEngineMessageListener;
import com.lidroid.xutils.util.LogUtils;

public class MessageNotifyCotroller implements VChatEngineMessageListener{

    private Handler handler;

    public MessageNotifyCotroller(Handler handler ){
        this.handler = handler;
    }
    @Override
    public void OnMessageNotify(int id, String msg, long arg1, long arg2) {
        Message message = new Message();
        message.what = id;
        message.obj = msg;
        // The narrowing casts keep only the low 32 bits of each argument; the callers shown here
        // all pass 0.
        message.arg1 = (int)arg1;
        message.arg2 = (int)arg2;
        LogUtils.d("className"+getClass().getName());
        handler.sendMessage(message);
    }
}
