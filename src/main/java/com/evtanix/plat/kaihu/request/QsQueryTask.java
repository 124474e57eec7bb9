/*
 * Runs one of three broker queries, chosen by the kind set in the factory methods: a single
 * broker, the brokers ranked near a location, or the result jump URL. execute picks the request
 * and parseData reads the answer from the same kind, key and qsId fields, so a task should be
 * built through a factory for both halves to match. Any exception while parsing goes to
 * onException, which decides the return value.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.common.ScSessionStore;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.stat.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.download.task.TaskManager;

/**
 * Broker queries of the "manager" screens (the twin of task/ActivityTask): broker detail by id,
 * by an activity key or by the stored broker data (8451, a BrokerInfo, as the launch jumps read
 * it), the brokers near a location (8449, a list of Qs), and the result jump URL (15619, a JSON object).
 */
public class QsQueryTask extends BaseKaihuRequest {
    /**
     * 1 is broker detail by kvps key or id, 2 is broker rank near a location, and any other value,
     * including the default 0, takes the jump URL branch.
     */
    private int kind;
    private String qsId;
    private String key;
    private Location location;

    protected QsQueryTask(Context context, TaskManager manager) {
        super(context, 33, manager);
    }

    private static QsQueryTask of(Context context, TaskManager manager, int kind) {
        QsQueryTask task = new QsQueryTask(context, manager);
        task.kind = kind;
        return task;
    }

    public static QsQueryTask ofQsId(Context context, TaskManager manager, String qsId) {
        QsQueryTask task = of(context, manager, 1);
        task.qsId = qsId;
        return task;
    }

    /** The broker is kept in the kvps under an activity key, as a JSON text wrapping {"data":{...}}. */
    public static QsQueryTask ofQsKey(Context context, TaskManager manager, String key) {
        QsQueryTask task = of(context, manager, 1);
        task.key = key;
        return task;
    }

    /** The base64 text is the broker id. */
    public static QsQueryTask ofBase64Data(Context context, TaskManager manager, String base64Data) {
        QsQueryTask task = of(context, manager, 1);
        // Decodes with the platform default charset; trim then strips surrounding whitespace such
        // as a trailing line break.
        task.qsId = new String(android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT)).trim();
        return task;
    }

    public static QsQueryTask ofBroker(Context context, TaskManager manager, ScSessionStore.ScQsData qsData) {
        QsQueryTask task = of(context, manager, 1);
        // A null broker record leaves key and qsId null, so the task goes out as a detail query
        // with a null id.
        if (qsData != null) {
            task.key = qsData.getActivityKhId();
            task.qsId = qsData.getQsId();
        }
        return task;
    }

    public static QsQueryTask ofLocation(Context context, TaskManager manager, Location location) {
        QsQueryTask task = of(context, manager, 2);
        task.location = location;
        return task;
    }

    public static QsQueryTask ofJumpUrl(Context context, TaskManager manager, String qsId) {
        QsQueryTask task = of(context, manager, 3);
        task.qsId = qsId;
        return task;
    }

    @Override
    protected void execute() {
        ApiClient client = ApiClient.getInstance();
        if (kind == 1) {
            // A non-empty key wins over qsId: ofBroker can set both, and then the kvps entry is
            // fetched instead of the detail.
            sendRequest(!TextUtils.isEmpty(key) ? client.getKvps(context, key) : client.getBrokerDetail(context, qsId));
        } else if (kind == 2) {
            sendRequest(client.getBrokerRank(context, location));
        } else {
            sendRequest(client.getKhOperations(context, "result_jumpurl", qsId));
        }
    }

    @Override
    protected boolean parseData(JSONObject json) {
        try {
            if (kind == 1) {
                JSONObject data = json.optJSONObject("data");
                if (!TextUtils.isEmpty(key) && data != null) {
                    // The kvps data maps the key to a JSON text whose own data object holds the
                    // broker, so {"data":{"k":"{\"data\":{...}}"}} yields the inner {...}. A
                    // missing key gives "", which the JSONObject constructor rejects, ending in
                    // onException.
                    data = new JSONObject(data.optString(key)).optJSONObject("data");
                }
                // A BrokerInfo is sent even when data ended up null.
                BrokerInfo qs = new BrokerInfo();
                qs.parseJson(data);
                sendMessage(8451, qs);
            } else if (kind == 2) {
                JSONArray array = json.optJSONArray("data");
                List<Qs> list = new ArrayList<>();
                // A missing array still sends a message, with an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    Qs qs = new Qs();
                    qs.initizlize(array.optJSONObject(i));
                    list.add(qs);
                }
                sendMessage(8449, list);
            } else {
                JSONObject data = json.optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("result_jumpurl");
                // Only the first jump URL entry is sent; when the list is missing or empty no
                // 15619 message is sent at all.
                if (array != null && array.length() > 0) {
                    sendMessage(15619, array.optJSONObject(0));
                }
            }
        } catch (Exception e) {
            return onException(e);
        }
        return true;
    }
}
