package com.evtanix.plat.kaihu.activity.account;

import android.app.Activity;
import android.content.Context;

import com.evtanix.plat.kaihu.net.AccountRequest;

/**
 * Login answer: success closes the login page with RESULT_OK; an error is shown and the page
 * stays.
 */
class LoginCallback extends AccountRequest {
    final LoginActi activity;

    LoginCallback(LoginActi activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(int requestId, Object data) {
        activity.dismissProgressDialog();
        activity.that.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onError(int errCode, String errMsg, Object response) {
        activity.dismissProgressDialog();
        super.onError(errCode, errMsg, response);
    }
}
