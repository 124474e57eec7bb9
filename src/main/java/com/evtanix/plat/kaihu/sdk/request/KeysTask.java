/*
 * Fetches the values of several keys in one request and posts them as a map. create stores the
 * keys and sets extraCode 1. execute joins the keys into one comma-separated parameter, and
 * onSuccess reads each key from the response's "data" object. Both execute and onSuccess act only
 * when extraCode is 1.
 */
package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.api.RequestFactory;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KeysTask extends CodeResponseTask {

    private String[] keys;

    protected KeysTask(Context con, int taskType, TaskExecutor engine) {
        super(con, taskType, engine);
    }

    public static KeysTask create(TaskExecutor engine, Context con, String... key) {
        KeysTask task = new KeysTask(con, 99, engine);
        task.extraCode = 1;
        task.keys = key;
        return task;
    }

    private void fetchKeys() {
        execute(RequestFactory.getInstance().getKeyValues(context, joinKeys()));
    }

    private void parseValues(JSONObject jsonObj) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            // Every requested key gets an entry, with "" when the server left it out. If "data" is
            // missing, the map stays empty but is still posted.
            for (String key : keys) {
                map.put(key, jsonObject.optString(key, ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyMessage(25345, map);
    }

    private String joinKeys() {
        StringBuilder builder = new StringBuilder();
        if (keys != null) {
            for (String key : keys) {
                builder.append(key);
                builder.append(",");
            }
            // Drops the trailing comma: keys {"a","b"} give "a,b", and null or no keys give "".
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    @Override
    protected boolean onSuccess(JSONObject jsonObj) {
        if (extraCode == 1) {
            parseValues(jsonObj);
        }
        return true;
    }

    @Override
    protected void execute() throws Exception {
        if (extraCode == 1) {
            fetchKeys();
        }
    }
}
