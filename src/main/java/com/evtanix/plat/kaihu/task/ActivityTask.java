/*
 * Loads broker and activity data in one of three modes, chosen by subType at construction: a
 * single broker's detail (1), a broker ranking for a location (2), or a jump-URL operation entry
 * (3). Each factory fills only the field its mode needs. execute builds the matching request from
 * that field, and handleData, reached through CodeResponseTask once the response code is "0",
 * parses with the same subType and posts the result as a message. Mode 1 has two sources, stored
 * ScQsData or a bare broker id. A non-empty activity id in the stored data switches both the
 * request and the parse to a key-value lookup.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.request.HttpRequest;
import app.net.task.TaskManager;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.storage.ScDataStore.ScQsData;
import com.evtanix.plat.kaihu.model.AdInfo;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.net.ApiRequestFactory;

public class ActivityTask extends CodeResponseTask {
    /**
     * Source for mode 1; when set, it takes precedence over qsId in both execute and handleData.
     */
    private ScQsData qsData;
    private LocationInfo location;
    /**
     * Broker id used by mode 1 when qsData is null, and by mode 3 as the operation target.
     */
    private String qsId;

    protected ActivityTask(Context context, TaskManager mTaskManager) {
        // Task type 33 is passed for every mode, so modes are told apart only by subType.
        super(context, 33, mTaskManager);
    }

    public static ActivityTask createWithScData(Context context, TaskManager mTaskManager,
            ScQsData qsData) {
        ActivityTask task = new ActivityTask(context, mTaskManager);
        task.qsData = qsData;
        task.subType = 1;
        return task;
    }

    public static ActivityTask createWithLocation(Context context, TaskManager mTaskManager,
            LocationInfo locationInfo) {
        ActivityTask task = new ActivityTask(context, mTaskManager);
        task.location = locationInfo;
        task.subType = 2;
        return task;
    }

    public static ActivityTask createWithQsId(Context context, TaskManager mTaskManager,
            String qsId) {
        ActivityTask task = new ActivityTask(context, mTaskManager);
        task.qsId = qsId;
        // Same mode as createWithScData but with qsData left null, so execute falls through to
        // getBrokerDetail with this id.
        task.subType = 1;
        return task;
    }

    public static ActivityTask createJumpUrl(Context context, TaskManager mTaskManager,
            String qsId) {
        ActivityTask task = new ActivityTask(context, mTaskManager);
        task.subType = 3;
        task.qsId = qsId;
        return task;
    }

    /**
     * Posts message 15619 only when data.result_jumpurl holds at least one object, and uses only
     * the first element. An absent or empty array sends nothing at all, neither result nor error.
     * Exceptions from AdInfo.parseJson go to handleException.
     */
    private void parseJumpUrl(JSONObject json) {
        AdInfo info = new AdInfo();
        try {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONArray array = data.optJSONArray("result_jumpurl");
                if (array != null && array.length() > 0) {
                    JSONObject object = array.optJSONObject(0);
                    if (object != null) {
                        info.parseJson(object);
                        sendMessage(15619, info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleException(e);
        }

    }

    /**
     * Expects data to be an array; each element becomes a BrokerInfo. Entries whose broker id is
     * empty or the literal text "null" are dropped, so message 8449 can carry fewer items than the
     * array, even none. A missing or empty array reports an empty error text instead.
     */
    private void parseActivityList(JSONObject json) {
        JSONArray array = json.optJSONArray("data");
        int NUM = array == null ? 0 : array.length();
        if (NUM > 0) {
            try {
                List<BrokerInfo> list = new ArrayList<BrokerInfo>(NUM);
                for (int i = 0; i < NUM; i++) {
                    JSONObject object = array.optJSONObject(i);
                    BrokerInfo info = new BrokerInfo();
                    info.parseBaseInfo(object);
                    if (!TextUtils.isEmpty(info.getBrokerId())
                            && !info.getBrokerId().equals("null")) {
                        list.add(info);
                    }
                }
                sendMessage(8449, list);
            } catch (JSONException e) {
                e.printStackTrace();
                sendErrorText(e.toString());
            }
        } else {
            sendErrorText("");
        }
    }

    @Override
    protected boolean handleData(JSONObject json) {
        if (subType == 1) {
            boolean activity = false;
            try {
                BrokerInfo info = new BrokerInfo();
                JSONObject data = null;
                // With an activity id, the response's data object is keyed by that id and its
                // value is a JSON string, which is parsed again; that inner object's data field is
                // the broker payload. Example: for id A, data.A holds the text of an object whose
                // data field feeds BrokerInfo.
                if (qsData != null) {
                    String khId = qsData.getActivityKhId();
                    if (!TextUtils.isEmpty(khId)) {
                        // Set before the nested parse, so any failure there is reported as the
                        // fixed ended-activity message rather than the raw exception.
                        activity = true;
                        JSONObject content = json.optJSONObject("data");
                        String d = content.optString(khId);
                        JSONObject errorObject = new JSONObject(d);
                        data = errorObject.optJSONObject("data");
                        activity = true;
                    } else {
                        data = json.optJSONObject("data");
                    }
                } else {
                    data = json.optJSONObject("data");
                }
                info.parseJson(data);
                info.setActivityBroker(activity);
                // When AppContextUtil.isEnabled() is true, a broker status of 0 becomes a failure
                // carrying the broker's offline tip instead of message 8451; otherwise 8451 is
                // sent.
                if (AppContextUtil.isEnabled()) {
                    if (info.getBrokerStatus() == 0) {
                        return fail(-6, "-100", info.getOfflineTip());
                    } else {
                        sendMessage(8451, info);
                    }
                } else {
                    sendMessage(8451, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (activity) {
                    handleException(new Exception("活动已结束"));
                } else {
                    handleException(e);
                }
            }
        } else if (subType == 2) {
            parseActivityList(json);
        } else if (subType == 3) {
            parseJumpUrl(json);
        }
        // Returns true for every mode, even after a parse failure was reported; only the
        // offline-broker branch returns the fail result instead.
        return true;
    }

    @Override
    protected void execute() throws Exception {

        ApiRequestFactory factory = ApiRequestFactory.getInstance();
        if (subType == 1) {
            HttpRequest request = null;
            // This branch choice mirrors handleData: an activity id here means the response
            // arrives in the nested key-value form parsed there.
            if (qsData != null) {
                String activityId = qsData.getActivityKhId();
                if (!TextUtils.isEmpty(activityId)) {
                    request = factory.getKvps(context, activityId);
                } else {
                    String qsId = qsData.getQsId();
                    request = factory.getBrokerDetail(context, qsId);
                }
            } else {
                request = factory.getBrokerDetail(context, qsId);
            }
            handleRequest(request);
        } else if (subType == 2) {
            HttpRequest request = factory.getBrokerRank(context, location);
            handleRequest(request);
        } else if (subType == 3) {
            // Requests the operation group result_jumpurl, the same key parseJumpUrl reads back
            // from data.
            HttpRequest request = factory.getKhOperations(context, "result_jumpurl",
                    qsId);
            handleRequest(request);
        }

    }
}
