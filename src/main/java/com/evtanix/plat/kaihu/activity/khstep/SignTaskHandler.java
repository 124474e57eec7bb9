package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;

import com.evtanix.plat.kaihu.model.OpenAccount;

import org.json.JSONObject;

import com.evtanix.plat.kaihu.net.AccountRequest;

/**
 * Handler of ContractSignActi's open-account request: the answer may carry a notice the user must
 * confirm first; without one the agreement and account steps are done. A failure closes the
 * progress dialog and is shown as a toast.
 */
class SignTaskHandler extends AccountRequest {
    final ContractSignActi activity;

    SignTaskHandler(ContractSignActi acti, Context context) {
        super(context);
        this.activity = acti;
    }

    @Override
    public void onSuccess(int requestId, Object obj) {
        OpenAccount account = null;
        if (obj instanceof OpenAccount) {
            account = (OpenAccount) obj;
        } else if (obj instanceof JSONObject) {
            try {
                JSONObject json = (JSONObject) obj;
                JSONObject data = json.optJSONObject("data");
                account = OpenAccount.createInstance(data != null ? data : json);
            } catch (Exception e) {
                account = null;
            }
        }
        if (account == null || activity.checkAccountNotice(account)) {
            activity.finishAgreementStep();
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Object response) {
        activity.dismissProgressDialog();
        super.onError(errCode, errMsg, response);
    }
}
