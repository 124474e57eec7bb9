/*
 * Builds the form-encoded POST requests for the support endpoints. Each public method packs its
 * arguments into a string map, picks the khapi or qsapi path through khApi or qsApi, and passes it
 * to create. create merges in the common parameters from the ApiClient2 singleton, encodes the
 * form body, sets the content type and tags the request. The factory is a lazily created singleton
 * that keeps no request state; the state it shares is the context set on ApiClient2 before each
 * build.
 */
package com.evtanix.plat.kaihu.net;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.stat.ApiClient2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import app.http.request.BytesPostRequest;
import app.http.request.HttpRequest;

/**
 * Endpoint factory of the "support" tasks (task/*): each method builds one form POST for an
 * action of the khapi or qsapi interface. URL scheme and common parameters come from
 * {@link ApiClient2}, so the kaihu.server.url setting applies here too.
 */
public class ApiRequestFactory {
    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from each
     * building an instance.
     */
    private static ApiRequestFactory instance;

    private ApiRequestFactory() {
    }

    public static synchronized ApiRequestFactory getInstance() {
        if (instance == null) {
            instance = new ApiRequestFactory();
        }
        return instance;
    }

    /**
     * Builds the POST for an action; the body is the form-encoded parameters.
     */
    public HttpRequest create(Context context, String urlTail, String action, Map<String, String> params) {
        ApiClient2 client = ApiClient2.getInstance();
        // With a null context setContext is skipped, so ApiClient2 goes on using the context it
        // was given before.
        if (context != null) {
            client.setContext(context);
        }
        // Callers such as getModules and getIpRequest pass null here, leaving only the action and
        // the common parameters to send.
        Map<String, String> all = client.createParams(action, params);
        BytesPostRequest request = new BytesPostRequest(client.buildUrl(urlTail), encodeForm(all));
        request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        request.setTag("khPro");
        return request;
    }

    /**
     * Joins the entries as key=value pairs separated by '&', each side URL-encoded as UTF-8, in
     * the map's iteration order. Entries with an empty key or a null value are skipped, so {a="1",
     * b=null, c="x y"} becomes a=1&c=x+y.
     */
    static byte[] encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (TextUtils.isEmpty(e.getKey()) || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private HttpRequest khApi(Context context, String action, Map<String, String> params) {
        return create(context, "khapi/index.php?", action, params);
    }

    private HttpRequest qsApi(Context context, String action, Map<String, String> params) {
        return create(context, "qsapi/index.php?", action, params);
    }

    /**
     * Builds a map from alternating key/value arguments: of("key", k, "qsid", q) gives {key=k,
     * qsid=q}. The i + 1 bound drops a trailing key without a value, and no arguments give an
     * empty map.
     */
    private static Map<String, String> of(String... keyValues) {
        Map<String, String> map = new ArrayMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Each map becomes one JSON object in a JSON array; a null list gives "[]".
     */
    private static String toJson(List<Map> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Map item : list) {
                array.put(new JSONObject(item));
            }
        }
        return array.toString();
    }

    private static Map<String, String> locationParams(LocationInfo location) {
        // A null location sends no location fields, so the rank and nearest queries then carry
        // only the common parameters.
        if (location == null) {
            return of();
        }
        return of("province", location.getProvince(), "city", location.getCity(),
                "longitude", location.getLongitude(), "latitude", location.getLatitude());
    }

    public HttpRequest reportAction(Context context, Map<String, String> log, String type) {
        // The whole log map travels as one JSON text under content, alongside the type.
        return khApi(context, "syncLog", of("type", type, "content", new JSONObject(log).toString()));
    }

    public HttpRequest getKvps(Context context, String key) {
        // The key may name several kvps keys joined by commas, as ClientInfoTask sends them.
        return qsApi(context, "getKvps", of("key", key));
    }

    public HttpRequest getBrokerDetail(Context context, String qsId) {
        return qsApi(context, "getBrokerDetail", of("qsid", qsId));
    }

    public HttpRequest getBrokerRank(Context context, LocationInfo location) {
        return qsApi(context, "getBrokerRank", locationParams(location));
    }

    public HttpRequest getKhOperations(Context context, String key, String qsId) {
        return qsApi(context, "getKhOperations", of("key", key, "qsid", qsId));
    }

    public HttpRequest getOperationsGroup(Context context, String type) {
        return qsApi(context, "getOperations", of("type", type));
    }

    public HttpRequest getComment(Context context) {
        return qsApi(context, "getComments", null);
    }

    public HttpRequest getModules(Context context) {
        return qsApi(context, "getModules", null);
    }

    public HttpRequest getNearest(Context context, LocationInfo location) {
        return qsApi(context, "getNearest", locationParams(location));
    }

    public HttpRequest getCommissionCode(Context context, String sessionId, String userId) {
        return khApi(context, "getCommissionCode", of("sessionid", sessionId, "userid", userId));
    }

    public HttpRequest getIpRequest(Context context) {
        return khApi(context, "getIp", null);
    }

    public HttpRequest getIpInfo(Context context) {
        return khApi(context, "getIpInfo", null);
    }

    public HttpRequest getAboutShare(Context context) {
        return qsApi(context, "getaboutshare", null);
    }

    /**
     * Posts under the getSourceData action with the caller's map as the only task parameters.
     */
    public HttpRequest submitSourceData(Context context, Map<String, String> params) {
        return khApi(context, "getSourceData", params);
    }

    /**
     * syncClientLog and syncKhLog both post the whole list as one JSON array text under content
     * and differ only in the action name.
     */
    public HttpRequest syncClientLog(Context context, List<Map> logs) {
        return khApi(context, "syncClientLog", of("content", toJson(logs)));
    }

    public HttpRequest syncKhLog(Context context, List<Map> results) {
        return khApi(context, "syncKhLog", of("content", toJson(results)));
    }
}
