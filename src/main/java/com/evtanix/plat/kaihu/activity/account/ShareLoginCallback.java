package com.evtanix.plat.kaihu.activity.account;

import android.app.Activity;

import com.evtanix.plat.kaihu.net.AccountRequest;
import com.evtanix.plat.kaihu.share.ShareCallback;

/**
 * Answer of the WeChat login: success closes the login page with RESULT_OK, as a password login
 * does; a failure goes to the sign-in listener.
 */
class ShareLoginCallback extends AccountRequest {
    final LoginActi activity;
    final ShareCallback listener;

    ShareLoginCallback(LoginActi activity, ShareCallback listener) {
        super(activity.that);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int requestId, Object data) {
        activity.that.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onError(int errCode, String errMsg, Object response) {
        listener.onResult(1);
    }
}
