/*
 * Requests the share texts with getAboutShare and fills a Share from the whole answer JSON rather
 * than only its data field. When filling throws, the exception goes to onException and no Share is
 * sent; otherwise the Share goes out as 15362.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;

import com.evtanix.plat.kaihu.model.Share;
import com.evtanix.plat.kaihu.stat.ApiClient;

import org.json.JSONObject;

import app.download.task.TaskManager;

/**
 * The app's share texts (the twin of task/ShareTask), sent as 15362 with a Share.
 */
public class ShareInfoTask extends BaseKaihuRequest {

    protected ShareInfoTask(Context context, TaskManager manager) {
        super(context, 60, manager);
    }

    public static ShareInfoTask ofShareInfo(Context context, TaskManager manager) {
        return new ShareInfoTask(context, manager);
    }

    @Override
    protected void execute() {
        sendRequest(ApiClient.getInstance().getAboutShare(context));
    }

    @Override
    protected boolean parseData(JSONObject json) {
        Share share = new Share();
        try {
            share.initizlize(json);
        } catch (Exception e) {
            return onException(e);
        }
        sendMessage(15362, share);
        return true;
    }
}
