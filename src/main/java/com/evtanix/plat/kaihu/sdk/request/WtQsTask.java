/*
 * Loads a list of WtQs entries through ApiClient.getWtList and posts it as message 17153. create
 * fixes request id 67, and both execute and parseData act only on that id. The task builds on
 * BaseKaihuRequest with a TaskManager rather than on the BaseTask chain.
 */
package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;

import com.evtanix.plat.kaihu.request.BaseKaihuRequest;
import com.evtanix.plat.kaihu.sdk.model.WtQs;
import com.evtanix.plat.kaihu.stat.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.task.TaskManager;

/**
 * Extends BaseKaihuRequest directly, so success depends on "error_no" rather than "code".
 */
public class WtQsTask extends BaseKaihuRequest {

    /**
     * Set only in create and used to build the list request, separately from the context given to
     * super.
     */
    private Context taskContext;

    protected WtQsTask(Context con, int taskType, TaskManager engine) {
        super(con, taskType, engine);
    }

    /**
     * Always type 67, which is the only type parseData and execute act on.
     */
    public static WtQsTask create(Context con, TaskManager engine) {
        WtQsTask task = new WtQsTask(con, 67, engine);
        task.taskContext = con;
        return task;
    }

    private void fetchWtQsList() {
        sendRequest(ApiClient.getInstance().getWtList(taskContext));
    }

    @Override
    protected boolean parseData(JSONObject jsonObj) {
        if (67 == getRequestId()) {
            List<WtQs> wtQsOfList = new ArrayList<>();

            try {
                // A missing "data" array or a bad entry stops parsing. Entries parsed before the
                // failure are still sent, so the list may be partial or empty.
                JSONArray jsonArray = jsonObj.getJSONArray("data");

                int size = jsonArray.length();

                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    WtQs wtQs = new WtQs();
                    wtQs.initizlize(jsonObject);
                    wtQsOfList.add(wtQs);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendMessage(17153, wtQsOfList);

        }
        // Returns true for any request id, even when nothing was parsed.
        return true;
    }

    @Override
    protected void execute() throws Exception {

        if (67 == getRequestId()) {
            fetchWtQsList();
        }
    }
}
