/*
 * Fetches one of four kinds of client information from the server: values for a set of keys, the
 * outward IP, an IP-based location, or an auth code for a session. Each static factory builds a
 * task of type 99 and sets subType, along with the keys or the session fields. execute() branches
 * on subType to a fetch method that builds a request through ApiRequestFactory and passes it to
 * handleRequest. handleData branches on the same subType to a handler that copies the response's
 * "data" into a map and sends it with a message code that differs for each kind.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;

import app.http.request.RequestBase;
import app.net.task.TaskManager;

import com.evtanix.plat.kaihu.net.ApiRequestFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfoTask extends CodeResponseTask {
    /**
     * Used twice: joined into the request parameter and iterated again to pick fields out of the
     * response, so the sent map has one entry per requested key.
     */
    private String[] keys;
    /**
     * Set only by ofSession (subType 4), together with userId.
     */
    private String sessionId;
    private String userId;

    /**
     * Callers use the static factories, because a task built here has no subType chosen and
     * execute() would send nothing.
     */
    protected ClientInfoTask(Context con, int taskType, TaskManager engine) {
        super(con, taskType, engine);
    }

    public static ClientInfoTask ofLocation(TaskManager engine, Context con) {
        ClientInfoTask task = new ClientInfoTask(con, 99, engine);
        task.subType = 3;
        return task;
    }

    public static ClientInfoTask ofKeys(TaskManager engine, Context con, String... key) {
        ClientInfoTask task = new ClientInfoTask(con, 99, engine);
        task.subType = 1;
        task.keys = key;
        return task;
    }

    public static ClientInfoTask ofSession(Context context, TaskManager engine, String sessionId, String userId) {
        ClientInfoTask task = new ClientInfoTask(context, 99, engine);
        task.subType = 4;
        task.sessionId = sessionId;
        task.userId = userId;
        return task;
    }

    /**
     * When "data" is absent the message still goes out with an empty map; optString yields "" for
     * a missing user_no or auth_code.
     */
    private void handleAuth(JSONObject jsonObj) {
        try {
            Map map = new HashMap();
            JSONObject data = jsonObj.optJSONObject("data");
            if (data != null) {
                map.put("userNo", data.optString("user_no"));
                map.put("authCode", data.optString("auth_code"));
            }
            sendMessage(25348, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ClientInfoTask ofOutIp(TaskManager engine, Context con) {
        ClientInfoTask task = new ClientInfoTask(con, 99, engine);
        task.subType = 2;
        return task;
    }

    /**
     * getJSONObject throws when "data" is missing; the exception is caught and the message is
     * still sent after the catch. Example: keys {"a","b"} and data {"a":"1"} give {a=1, b=""}.
     */
    private void handleKeys(JSONObject jsonObj) {
        Map<String, String> map = new HashMap();
        try {
            JSONObject data = jsonObj.getJSONObject("data");
            for (String key : this.keys) {
                map.put(key, data.optString(key, ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(25345, map);
    }

    private void handleLocation(JSONObject jsonObj) {
        try {
            Map map = new HashMap();
            JSONObject jsonLocation = jsonObj.optJSONObject("data");
            // An empty object stands in for missing data, so all five entries are always present,
            // as "" when absent.
            if (jsonLocation == null) {
                jsonLocation = new JSONObject();
            }
            map.put("longitude", jsonLocation.optString("longitude"));
            map.put("latitude", jsonLocation.optString("latitude"));
            map.put("city", jsonLocation.optString("city"));
            map.put("province", jsonLocation.optString("province"));
            // The addr entry carries the response's country field.
            map.put("addr", jsonLocation.optString("country"));
            sendMessage(25347, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleOutIp(JSONObject jsonObj) {
        try {
            Map map = new HashMap();
            // The whole "data" value is taken as one string, not as an object.
            map.put("out_ip", jsonObj.optString("data"));
            sendMessage(25346, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchSession() {
        // The response to this request is handled by handleAuth, because both branch on subType 4.
        RequestBase request = ApiRequestFactory.getInstance().getCommissionCode(this.context, this.sessionId, this.userId);
        handleRequest(request);
    }

    private void fetchKeys() {
        RequestBase request = ApiRequestFactory.getInstance().getKvps(this.context, joinKeys());
        handleRequest(request);
    }

    private void fetchOutIp() {
        RequestBase request = ApiRequestFactory.getInstance().getIpRequest(this.context);
        handleRequest(request);
    }

    private void fetchLocation() {
        RequestBase request = ApiRequestFactory.getInstance().getIpInfo(this.context);
        handleRequest(request);
    }

    // Joins the keys with commas
    private String joinKeys() {
        StringBuilder sb = new StringBuilder();
        if (this.keys != null) {
            for (String key : this.keys) {
                sb.append(key).append(",");
            }
            // Drops the trailing comma: keys {"a","b"} build "a,b," and then "a,b". With null keys
            // the result is "".
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    protected boolean handleData(JSONObject jsonObj) {
        // Must match the subType values set by the factories: 1 keys, 2 outward IP, 3 location, 4
        // session auth.
        if (this.subType == 1) {
            handleKeys(jsonObj);
        } else if (this.subType == 2) {
            handleOutIp(jsonObj);
        } else if (this.subType == 3) {
            handleLocation(jsonObj);
        } else if (this.subType == 4) {
            handleAuth(jsonObj);
        }
        // Returns true for every subType, including an unknown one that sends no message.
        return true;
    }

    @Override
    protected void execute() throws Exception {
        if (this.subType == 1) {
            fetchKeys();
        } else if (this.subType == 2) {
            fetchOutIp();
        } else if (this.subType == 3) {
            fetchLocation();
        } else if (this.subType == 4) {
            fetchSession();
        }
    }
}
