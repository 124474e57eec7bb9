/*
 * Submits a map of source statistics through submitSourceData. progress 2, set by create, is the
 * only state in which execute sends anything. Each stage writes a numbered debug trace under one
 * tag. Responses pass the base error_no check, and a successful one makes handleData return false
 * without reading the body.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.Map;

import org.json.JSONObject;

import app.http.request.HttpRequest;
import app.http.response.HttpResponse;
import app.net.task.TaskManager;

import com.evtanix.plat.kaihu.net.ApiRequestFactory;

public class StatisticsTask extends BaseResponseTask{
    private Map<String,String> params;

    protected StatisticsTask(Context context, TaskManager mTaskManager) {
        super(context, 112, mTaskManager);
    }

    public static StatisticsTask create(TaskManager mTaskManager, Context context, Map<String,String> params){
        KaiHuLogger.debug("DataStatisticsMgr__","7");
        StatisticsTask pTask = new StatisticsTask(context, mTaskManager);
        pTask.params = params;
        pTask.progress = 2;
        return pTask;
    }

    @Override
    protected void execute() throws Exception {
        KaiHuLogger.debug("DataStatisticsMgr__","12");
        if(progress == 2){
            KaiHuLogger.debug("DataStatisticsMgr__","13");
            HttpRequest request = ApiRequestFactory.getInstance().submitSourceData(context, params);
            handleRequest(request);
        }
    }

    @Override
    protected boolean handleData(JSONObject json) {
        // This false is what onJsonResult passes back to handleResponse's caller on success.
        return false;
    }

    @Override
    protected boolean handleResponse(HttpResponse response) {
        KaiHuLogger.debug("DataStatisticsMgr__","14");
        return super.handleResponse(response);
    }
}
