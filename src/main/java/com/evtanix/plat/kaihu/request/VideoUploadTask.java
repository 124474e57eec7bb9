/*
 * Builds one khapi request whose action depends on whether video parameters were supplied, then
 * forwards the server's JSON as a message. ofVideo sets params, so execute sends uploadVideo and
 * parseData reports with one code. ofUploadResult leaves params null, so execute sends
 * getVideoResult with an empty map and parseData uses the other code.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.stat.ApiClient2;

import org.json.JSONObject;

import java.util.Map;

import app.download.task.TaskManager;

/**
 * The single-video steps: the recorded video's parameters handed to the server (10753), and the
 * query of the video's check result (7937); both answers are sent as their JSON.
 */
public class VideoUploadTask extends BaseKaihuRequest {
    /**
     * Null for a result query; whether it is set alone selects both the action in execute and the
     * message code in parseData, so it must be in place before execute runs.
     */
    private SingleVideoParams params;

    protected VideoUploadTask(Context context, TaskManager manager) {
        super(context, 12, manager);
    }

    public static VideoUploadTask ofUploadResult(Context context, TaskManager manager) {
        return new VideoUploadTask(context, manager);
    }

    public static VideoUploadTask ofVideo(Context context, TaskManager manager, SingleVideoParams params) {
        VideoUploadTask task = new VideoUploadTask(context, manager);
        task.params = params;
        return task;
    }

    @Override
    protected void execute() {
        ApiClient2 client = ApiClient2.getInstance();
        Map<String, String> values = new ArrayMap<>();
        if (params != null) {
            // The parameters travel as the single text value that SingleVideoParams.toString()
            // produces.
            values.put("video_params", params.toString());
            sendRequest(client.createRequest(client.getKhApiUrl(), "uploadVideo", values));
        } else {
            sendRequest(client.createRequest(client.getKhApiUrl(), "getVideoResult", values));
        }
    }

    @Override
    protected boolean parseData(JSONObject json) {
        sendMessage(params != null ? 10753 : 7937, json);
        // Always reports the answer as handled; no field of the JSON is checked here.
        return true;
    }
}
