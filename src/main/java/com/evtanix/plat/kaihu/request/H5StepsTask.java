/*
 * Turns a list of H5 step names into step-log entries up front in createH5Steps, then posts them
 * all in one syncKhLog request when the task executes. Each name is mapped through StepNameMapper,
 * and a step that maps to an empty value is left out, so the log can hold fewer entries than there
 * were steps.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.model.RequestParams;
import com.evtanix.plat.kaihu.stat.ApiClient;
import com.evtanix.plat.kaihu.util.StepNameMapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.download.task.TaskManager;

/**
 * Step log of the H5 flow (the twin of task/DataStatisticsTask): one entry per known step, with
 * the common parameters and the passed-through values, posted as syncKhLog; 3087 when done.
 */
public class H5StepsTask extends BaseKaihuRequest {
    private List<Map> results;

    protected H5StepsTask(Context context, TaskManager manager) {
        super(context, 69, manager);
    }

    public static H5StepsTask createH5Steps(Context context, String clientId, String extraInfo, TaskManager manager,
                                            String[] steps, Map<String, String> extras) {
        H5StepsTask task = new H5StepsTask(context, manager);
        task.results = new ArrayList<>();
        for (String step : steps) {
            String stepValue = StepNameMapper.toStepValue(step);
            if (!TextUtils.isEmpty(stepValue)) {
                Map<String, String> result = RequestParams.buildParams(context, stepValue, clientId, extraInfo);
                // The extras are copied into every entry and, being put last, replace any common
                // parameter with the same key.
                if (extras != null) {
                    result.putAll(extras);
                }
                task.results.add(result);
            }
        }
        return task;
    }

    @Override
    protected void execute() {
        sendRequest(ApiClient.getInstance().syncKhLog(context, results));
    }

    @Override
    protected boolean parseData(JSONObject json) {
        // The answer body is not read; any successful reply only signals that the log was posted.
        sendEmptyMessage(3087);
        return true;
    }
}
