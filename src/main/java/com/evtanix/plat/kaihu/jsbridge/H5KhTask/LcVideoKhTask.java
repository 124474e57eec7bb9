/*
 * Forwards two page actions through MessageCenter. customerService posts message 3085 with the
 * page's param object and replies at once. getUserId registers this task as a listener and replies
 * when message 3086 arrives. rspWeb is overridden to send a fresh object that holds the user id
 * only for getUserId; for other actions it is empty.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import base.app.common.core.message.center.MessageCenter;
import base.app.common.core.message.center.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LcVideoKhTask extends WebKhTask implements MessageListener {
    @Override
    public void rspWeb(Object obj) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if(H5KhField.ATN_GET_USER_ID.equals(action)){
            jsonObject.put(H5KhField.USER_ID,obj);
        }
        super.rspWeb(jsonObject);
    }

    @Override
    public void reqApp() throws JSONException {
        super.reqApp();
        if(H5KhField.ATN_CUSTOMER_SERVICE.equals(action)) {
            JSONObject param = jsonObj.optJSONObject(H5KhField.PARAM);
            MessageCenter.getInstance().sendMessage(3085, 0, 0, param);
            rspWeb("");
        }else if(H5KhField.ATN_GET_USER_ID.equals(action)){
            MessageCenter.getInstance().addListener(this);
        }
    }

    @Override
    public void doFilter(int msgid, int arg1, int arg2, Object obj) {
        // 3086: user id returned
        if(msgid == 3086){
            try {
                rspWeb(obj);
                // The listener is removed after the first reply, and onDestory removes it too,
                // which covers the case where 3086 never came.
                MessageCenter.getInstance().removeListener(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
        MessageCenter.getInstance().removeListener(this);
    }
}
