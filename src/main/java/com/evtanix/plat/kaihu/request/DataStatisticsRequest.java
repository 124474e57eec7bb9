package com.evtanix.plat.kaihu.request;

import android.content.Context;

import app.http.response.HttpResponse;
import app.download.task.TaskManager;
import com.evtanix.plat.kaihu.stat.ApiClient;
import com.evtanix.plat.kaihu.stat.ApiClient2;
import com.evtanix.plat.kaihu.util.Logger2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends statistics-related requests, with the kind stored in the inherited progress field. Kind 2
 * submits source data from a parameter map, kind 3 sends a data string through phoneToCode, and
 * kind 4 submits a speech record through ApiClient2. For kind 3, parseResponse reads the body
 * itself and always posts 28673 with the cipher or null. Other kinds go through the base JSON
 * handling, where parseData returns false. Logger2 calls mark steps of the flow with numbered
 * tags.
 */
public class DataStatisticsRequest extends BaseKaihuRequest {

    private String data;

    private Map<String, String> params;

    private String key;
    private float amount;

    protected DataStatisticsRequest(Context context, TaskManager manager) {
        super(context, 112, manager);
    }

    @Override
    protected boolean parseData(JSONObject json) {
        // Kinds 2 and 4 reach this only when error_no is "0"; no message is posted, and false is
        // returned as the parse result.
        return false;
    }

    @Override
    protected boolean parseResponse(HttpResponse response) {
        Logger2.log("DataStatisticsMgr__", "14");
        // Kind 3 bypasses the base handling. A failed response, a bad charset, invalid JSON, a
        // non-zero code or a missing data object all leave result null instead of calling onError.
        if (progress == 3) {
            Logger2.log("DataStatisticsMgr__", "15");
            JSONObject json;
            String body;
            String result = null;
            if (response != null && response.isSuccess()) {
                try {
                    String encoding = response.getCharset();
                    body = new String(response.getData(), encoding);
                    processBody(body);
                    json = new JSONObject(body);
                    // This kind checks the code field, not the error_no field that the base class
                    // uses.
                    String retVal = json.optString("code");
                    if ("0".equals(retVal)) {
                        JSONObject dataJson = json.optJSONObject("data");
                        // If data is absent, dataJson is null and the call throws; the catch below
                        // leaves result null.
                        result = dataJson.optString("cipher");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posted in every case, so the listener must treat null as failure.
            sendMessage(28673, result);
            return true;
        }
        return super.parseResponse(response);
    }

    @Override
    protected void execute() throws Exception {
        Logger2.log("DataStatisticsMgr__", "12");
        // A progress value other than 2, 3 or 4 sends no request.
        if (progress == 4) {
            sendRequest(ApiClient2.getInstance().submitSpeechRecord(amount, key));
        } else if (progress == 2) {
            Logger2.log("DataStatisticsMgr__", "13");
            sendRequest(ApiClient.getInstance().getSourceData(context, params));
        } else if (progress == 3) {
            sendRequest(ApiClient.getInstance().phoneToCode(context, data));
        }
    }

    /**
     * 数据统计
     */
    public static DataStatisticsRequest createStatistics(TaskManager manager, Context context, Map<String, String> params) {
        Logger2.log("DataStatisticsMgr__", "7");
        DataStatisticsRequest request = new DataStatisticsRequest(context, manager);
        request.params = params;
        // Each factory sets progress, and execute and parseResponse both branch on it.
        request.progress = 2;
        return request;
    }

    public static DataStatisticsRequest createToken(TaskManager manager, Context context, String data) {
        DataStatisticsRequest request = new DataStatisticsRequest(context, manager);
        request.data = data;
        request.progress = 3;
        return request;
    }

    public static DataStatisticsRequest createCipher(TaskManager manager, Context context, float amount, String key) {
        DataStatisticsRequest request = new DataStatisticsRequest(context, manager);
        request.amount = amount;
        request.key = key;
        request.progress = 4;
        return request;
    }
}
