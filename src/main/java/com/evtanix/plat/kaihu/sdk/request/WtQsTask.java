package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.api.RequestFactory;
import com.evtanix.plat.kaihu.sdk.model.WtQs;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseTask directly, so success depends on "error_no" rather than "code".
 */
public class WtQsTask extends BaseTask {

    private Context taskContext;

    protected WtQsTask(Context con, int taskType, TaskExecutor engine) {
        super(con, taskType, engine);
    }

    /**
     * Always type 67, which is the only type onSuccess and execute act on.
     */
    public static WtQsTask create(Context con, TaskExecutor engine) {
        WtQsTask task = new WtQsTask(con, 67, engine);
        task.taskContext = con;
        return task;
    }

    private void fetchWtQsList() {
        execute(RequestFactory.getInstance().getWtList(taskContext));
    }

    @Override
    protected boolean onSuccess(JSONObject jsonObj) {
        if (67 == getTaskType()) {
            List<WtQs> wtQsOfList = new ArrayList<>();

            try {
                JSONArray jsonArray = jsonObj.getJSONArray("data");

                int size = jsonArray.length();

                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    WtQs wtQs = new WtQs();
                    wtQs.initizlize(jsonObject);
                    wtQsOfList.add(wtQs);
                }

            } catch (JSONException e) {
                // A bad entry stops the loop. Entries read before it are still posted with 17153,
                // and a missing "data" posts an empty list.
                e.printStackTrace();
            }

            notifyMessage(17153, wtQsOfList);

        }
        return true;
    }

    @Override
    protected void execute() throws Exception {

        if (67 == getTaskType()) {
            fetchWtQsList();
        }
    }
}
