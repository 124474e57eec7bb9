/*
 * Fetches either kvps settings or the outbound IP, chosen by the factory that built the task.
 * ofFields stores keys, and execute sends one getKvps request with them joined by commas; ofOutIp
 * leaves keys null, and execute sends getIp. parseData branches on the same keys field, so the
 * request sent and the parsing applied to its answer always match.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.stat.ApiClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.download.task.TaskManager;

/**
 * Client settings of the "manager" screens (the twin of task/ClientInfoTask): the kvps under the
 * given keys (25345, a map key to value, "" where absent) and the outbound IP (25346, {out_ip}).
 */
public class ClientInfoTask extends BaseKaihuRequest {
    /**
     * Null selects the outbound IP query; non-null selects the kvps query.
     */
    private String[] keys;

    protected ClientInfoTask(Context context, TaskManager manager) {
        super(context, 99, manager);
    }

    public static ClientInfoTask ofFields(TaskManager manager, Context context, String... keys) {
        ClientInfoTask task = new ClientInfoTask(context, manager);
        task.keys = keys;
        return task;
    }

    public static ClientInfoTask ofOutIp(TaskManager manager, Context context) {
        return new ClientInfoTask(context, manager);
    }

    @Override
    protected void execute() {
        if (keys != null) {
            sendRequest(ApiClient.getInstance().getKvps(context, TextUtils.join(",", keys)));
        } else {
            sendRequest(ApiClient.getInstance().getIp(context));
        }
    }

    @Override
    protected boolean parseData(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (keys != null) {
            JSONObject data = json.optJSONObject("data");
            for (String key : keys) {
                // Every requested key gets an entry, "" when the data object or the key is
                // missing, so for keys {"a","b"} and data {"a":"1"} the map is {a=1, b=}.
                map.put(key, data == null ? "" : data.optString(key, ""));
            }
            sendMessage(25345, map);
        } else {
            // The IP is read as the plain text of data.
            map.put("out_ip", json.optString("data"));
            sendMessage(25346, map);
        }
        return true;
    }
}
