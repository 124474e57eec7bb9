package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.activity.BaseActivity;

import java.util.Map;

import app.net.task.TaskWatcher;

/**
 * Ends the account-opening flow for a screen that is not a step of it (e.g. the video-only run),
 * and asks for the video service of a video page (DWVideoActivity), reporting its queue position
 * and result.
 */
public class RequestManager {
    private final Context context;

    private RequestManager(Context context) {
        this.context = context;
    }

    public static RequestManager getInstance(Context context) {
        return new RequestManager(context);
    }

    /**
     * The video service: the queue is polled, each position answered as 3073, until the agent's
     * room is answered as 3074 (VideoParams).
     */
    public int requestVideoService(TaskWatcher callback) {
        return Analytics.getInstance(context).requestVideoQueue(callback);
    }

    /** The first queue position the page showed. */
    public void reportWaitPosition(int position) {
        Analytics.getInstance(context).reportWaitNum(null, position);
    }

    /** The video's outcome: code ("2" started, "1" passed, "-1" failed, "4" no service), the agent's reason, detail and id. */
    public int reportVideoResult(TaskWatcher handler, String code, String reason, String detail, String traderId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("code", code);
        params.put("message", reason);
        params.put("detail", detail);
        params.put("trader_id", traderId);
        return AccountManager2.getInstance(context).submit(handler, 5890, AccountManager2.KH_API, "videoResult", params);
    }

    /** Closes every screen of the flow, as the base screens' exit does. */
    public void exitFlow() {
        BaseActivity.exitAll(context);
    }
}
