/*
 * Reports the result and duration of a video session as a "videostats" action, as task type 31
 * with subType 9. A successful response just finishes the task. Login expiry is passed to the base
 * class with notification turned off.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;

import app.net.task.TaskManager;

import com.evtanix.plat.kaihu.net.ApiRequestFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoStatsTask extends BaseResponseTask {
    private String second;
    private String status;

    protected VideoStatsTask(Context con, int taskType, TaskManager engine) {
        super(con, taskType, engine);
    }

    public static VideoStatsTask create(TaskManager engine, Context con, String videoResult, String second) {
        VideoStatsTask task = new VideoStatsTask(con, 31, engine);
        task.subType = 9;
        task.status = videoResult;
        task.second = second;
        return task;
    }

    /**
     * Both values are sent as given; a null status or second is put into the map as null.
     */
    private void postStats() {
        Map<String, String> map = new HashMap<>();
        map.put("status", this.status);
        map.put("second", this.second);
        handleRequest(ApiRequestFactory.getInstance().reportAction(this.context, map, "videostats"));
    }

    @Override
    protected boolean handleData(JSONObject jsonObj) {
        // Nothing is read from the response; success just ends the task.
        finish();
        return true;
    }

    @Override
    protected boolean handleError(int errorType, String errorMsg) {
        return super.handleError(errorType, errorMsg);
    }

    @Override
    protected boolean handleLoginExpired(String errorInfo, boolean notifyError) {
        // Passes false whatever the caller asked for, so an expired login during this report is
        // not reported as an error.
        return super.handleLoginExpired(errorInfo, false);
    }

    @Override
    protected void execute() {
        // Only the subType set by create triggers the request.
        if (this.subType == 9) {
            postStats();
        }
    }
}
