/*
 * Builds a batch of log records, one per named step, and uploads them in one request as task type
 * 69. create maps each step name through StepNameMapper and skips names that map to empty. For
 * each remaining step it builds base parameters, overlays the pass-through map and, for the
 * register step, adds promoter and broker extras. execute sends the whole list through syncKhLog,
 * and any successful response is answered only with message 3087.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.RequestBase;
import app.net.task.TaskManager;

import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.storage.ScDataStore.ScData;
import com.evtanix.plat.kaihu.storage.ScDataStore.ScQsData;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.model.RequestParams;
import com.evtanix.plat.kaihu.model.TgDetail;
import com.evtanix.plat.kaihu.net.ApiRequestFactory;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.StepNameMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataStatisticsTask extends CodeResponseTask {
    /**
     * One map per accepted step, in input order; filled once in create and read by execute.
     */
    private List<Map> results;

    protected DataStatisticsTask(Context con, TaskManager engine) {
        super(con, 69, engine);
    }

    public static DataStatisticsTask create(Context con, String clientId, String extraInfo, TaskManager engine, String[] methods, Map<String, String> touchuanInfoMap) {
        DataStatisticsTask task = new DataStatisticsTask(con, engine);
        List<Map> arrayList = new ArrayList<>();
        // methods must not be null; steps whose mapped value is empty leave no record.
        for (String step : methods) {
            String stepValue = StepNameMapper.toStepValue(step);
            if (!TextUtils.isEmpty(stepValue)) {
                Map<String, String> result = RequestParams.buildParams(con, stepValue, clientId, extraInfo);
                // putAll runs after buildParams, so a pass-through entry replaces a base parameter
                // with the same name.
                if (touchuanInfoMap != null && touchuanInfoMap.size() != 0) {
                    result.putAll(touchuanInfoMap);
                }
                // Runs after the overlay, so promoter and broker fields win over pass-through
                // entries of the same name.
                applyRegisterInfo(stepValue, con, result, clientId);
                arrayList.add(result);
            }
        }
        task.results = arrayList;
        return task;
    }

    // For the register step, adds promoter and broker extras that belong to the current broker
    private static void applyRegisterInfo(String method, Context con, Map<String, String> map, String clientId) {
        // Compares the mapped step value, not the caller's raw step name.
        if ("register".equals(method)) {
            String qsId = QsMgr.getQsId(con);
            ScData data = ScDataStore.getScData(con);
            if (data != null) {
                TgDetail tgDetail = data.getTgDetail();
                // Promoter fields are added only when the stored promoter belongs to the current
                // broker id.
                if (tgDetail != null && QsMgr.isSameQs(qsId, tgDetail.getQsId())) {
                    map.put("tgId", tgDetail.getTgId());
                    map.put("tgName", tgDetail.getTgName());
                    map.put("tgYybId", tgDetail.getTgYybId());
                }
                ScQsData qsData = data.getQsData();
                if (qsData != null && QsMgr.isSameQs(QsMgr.getQsId(con), qsData.getQsId())) {
                    qsData.putExtrasInto(map);
                }
            }
            // The client id is saved for every register step, even when no stored data exists.
            ClientCache.setClientId(con, clientId);
        }
    }

    @Override
    protected boolean handleData(JSONObject jsonObj) {
        // The response content is ignored; only the fact of success is signalled.
        sendMessage(3087);
        return true;
    }

    @Override
    protected void execute() throws Exception {
        RequestBase requestBase = ApiRequestFactory.getInstance().syncKhLog(this.context, this.results);
        KaiHuLogger.debug("DataStatisticsMgr__", "**");
        handleRequest(requestBase);
    }
}
