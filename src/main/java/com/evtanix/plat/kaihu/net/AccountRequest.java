package com.evtanix.plat.kaihu.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evtanix.plat.kaihu.manager.PageRouter;

import org.json.JSONObject;

import app.download.task.MessageHandler;

/**
 * Callback of the account-opening requests (AccountManager2). A task's answer arrives on the main
 * thread: the step the server reports as current goes to the step router, then
 * onSuccess(response, rawData), which by default hands the response to onSuccess(requestId, data).
 * Errors go to onError(errCode, errMsg, response), which by default shows the message.
 */
public class AccountRequest extends MessageHandler {
    protected final Context context;
    private int requestId;

    public AccountRequest(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
        requestId = what;
        String raw = null;
        if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            raw = json.toString();
            String step = json.optString("curr_step");
            if (!TextUtils.isEmpty(step)) {
                PageRouter.getInstance().setCurrentStep(step);
            }
        }
        onSuccess(obj, raw);
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        onError(what, obj instanceof String ? (String) obj : null, obj);
    }

    public void onSuccess(Object response, String rawData) {
        onSuccess(requestId, response);
    }

    public void onSuccess(int requestId, Object data) {
    }

    public void onError(int errCode, String errMsg, Object response) {
        if (context != null && !TextUtils.isEmpty(errMsg)) {
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
