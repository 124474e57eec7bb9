/*
 * Builds HeaderRequest objects for named server actions without sending them. Each public method
 * packs its arguments into a string map and passes it through khApi or qsApi, which hand the
 * Context to the shared ApiClient2 and pick the base URL before it builds the request. Apart from
 * the Context pushed into ApiClient2, no state is kept between calls.
 */
package com.evtanix.plat.kaihu.stat;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.model.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import app.net.request.HeaderRequest;

/**
 * Endpoint factory of the "manager" requests (request/*): each method builds one request for an
 * action of the khapi or qsapi interface, with the URL scheme and common parameters of
 * {@link ApiClient2}.
 */
public class ApiClient {
    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static ApiClient instance;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private HeaderRequest khApi(Context context, String action, Map<String, String> params) {
        ApiClient2 client = ApiClient2.getInstance();
        // With a null context the shared ApiClient2 keeps the context it was given before.
        if (context != null) {
            client.setContext(context);
        }
        return client.createRequest(client.getKhApiUrl(), action, params);
    }

    private HeaderRequest qsApi(Context context, String action, Map<String, String> params) {
        ApiClient2 client = ApiClient2.getInstance();
        if (context != null) {
            client.setContext(context);
        }
        return client.createRequest(client.getQsApiUrl(), action, params);
    }

    public HeaderRequest getKvps(Context context, String key) {
        Map<String, String> params = new ArrayMap<>();
        params.put("key", key);
        return qsApi(context, "getKvps", params);
    }

    public HeaderRequest syncClientLog(Context context, List<Map> content) {
        // Each map becomes one JSON object in list order, and the whole array goes out as a single
        // content string; an empty list sends "[]".
        JSONArray array = new JSONArray();
        for (Map step : content) {
            array.put(new JSONObject(step));
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("content", array.toString());
        return khApi(context, "syncClientLog", params);
    }

    public HeaderRequest syncLog(Context context, Map<String, String> log, String type) {
        Map<String, String> params = new ArrayMap<>();
        params.put("type", type);
        // The log map travels as one JSON object string, not as separate request parameters.
        params.put("content", new JSONObject(log).toString());
        return khApi(context, "syncLog", params);
    }

    public HeaderRequest getSourceData(Context context, Map<String, String> data) {
        // The caller's map is passed on as it is, so its keys become the request parameters.
        return khApi(context, "getSourceData", data);
    }

    public HeaderRequest phoneToCode(Context context, String data) {
        Map<String, String> params = new ArrayMap<>();
        params.put("data", data);
        return khApi(context, "phoneToCode", params);
    }

    public HeaderRequest getOperations(Context context, String type) {
        Map<String, String> params = new ArrayMap<>();
        params.put("type", type);
        return qsApi(context, "getOperations", params);
    }

    public HeaderRequest getNearest(Context context, Location location) {
        Map<String, String> params = new ArrayMap<>();
        // Without a location the request carries an empty map; getBrokerRank passes null in that
        // case instead.
        if (location != null) {
            params.put("province", location.getProvince());
            params.put("city", location.getCity());
            params.put("longitude", location.getLongitude());
            params.put("latitude", location.getLatitude());
        }
        return qsApi(context, "getNearest", params);
    }

    public HeaderRequest getModules(Context context) {
        return qsApi(context, "getModules", null);
    }

    public HeaderRequest getComments(Context context) {
        return qsApi(context, "getComments", null);
    }

    public HeaderRequest getBrokerComments(Context context, String userId, String page, String keyword) {
        Map<String, String> params = new ArrayMap<>();
        params.put("userid", userId);
        params.put("page", page);
        // ArrayMap accepts null values, so a null page or keyword is still put under its key.
        params.put("keyword", keyword);
        return qsApi(context, "getBrokerComments", params);
    }

    public HeaderRequest commitComment(Context context, String userId, String content, String score,
                                       String tag, String remark) {
        Map<String, String> params = new ArrayMap<>();
        params.put("userid", userId);
        params.put("content", content);
        params.put("score", score);
        params.put("tag", tag);
        params.put("remark", remark);
        return qsApi(context, "commitComment", params);
    }

    public HeaderRequest getBrokerCommentDetail(Context context, String commentId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("comment_id", commentId);
        return qsApi(context, "getBrokerCommentDetail", params);
    }

    public HeaderRequest getBrokerDetail(Context context, String qsId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("qsid", qsId);
        return qsApi(context, "getBrokerDetail", params);
    }

    public HeaderRequest getBrokerRank(Context context, Location location) {
        // A location is turned into parameters by locationParams.
        return qsApi(context, "getBrokerRank", location == null ? null : locationParams(location));
    }

    public HeaderRequest getWtList(Context context) {
        return qsApi(context, "getWtList", null);
    }

    /**
     * The same four keys that getNearest fills inline.
     */
    private static Map<String, String> locationParams(Location location) {
        Map<String, String> params = new ArrayMap<>();
        params.put("province", location.getProvince());
        params.put("city", location.getCity());
        params.put("longitude", location.getLongitude());
        params.put("latitude", location.getLatitude());
        return params;
    }

    public HeaderRequest getKhOperations(Context context, String key, String qsId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("key", key);
        params.put("qsid", qsId);
        return qsApi(context, "getKhOperations", params);
    }

    public HeaderRequest getIp(Context context) {
        return khApi(context, "getIp", null);
    }

    public HeaderRequest getAboutShare(Context context) {
        // This action name is lower case, unlike the other actions.
        return qsApi(context, "getaboutshare", null);
    }

    /**
     * Built exactly as syncClientLog, but sent under the syncKhLog action.
     */
    public HeaderRequest syncKhLog(Context context, List<Map> results) {
        JSONArray array = new JSONArray();
        for (Map step : results) {
            array.put(new JSONObject(step));
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("content", array.toString());
        return khApi(context, "syncKhLog", params);
    }
}
