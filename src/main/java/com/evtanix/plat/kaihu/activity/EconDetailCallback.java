/*
 * Answers the contract-detail request for EconDetailActi. On success the progress dialog closes
 * and the contract text goes to loadHtml; on error the error pager shows the message.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;

import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.net.AccountRequest;

import org.json.JSONObject;

/**
 * Contract text answer: the html goes into the web view; an error shows the error pager with
 * reload.
 */
class EconDetailCallback extends AccountRequest {
    final EconDetailActi activity;

    EconDetailCallback(EconDetailActi activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(int requestId, Object data) {
        activity.dismissProgressDialog();
        String html;
        // The answer can take three shapes. An EContract gives its detail, and a JSON object gives
        // data.url, which is empty when url is absent. Anything else gives its string form, so
        // null becomes "null".
        if (data instanceof EContract) {
            html = ((EContract) data).getDetail();
        } else if (data instanceof JSONObject) {
            html = ((JSONObject) data).optJSONObject("data").optString("url");
        } else {
            html = String.valueOf(data);
        }
        activity.loadHtml(html);
    }

    @Override
    public void onError(int errCode, String errMsg, Object response) {
        activity.dismissProgressDialog();
        activity.showErrorPager(errMsg);
    }
}
