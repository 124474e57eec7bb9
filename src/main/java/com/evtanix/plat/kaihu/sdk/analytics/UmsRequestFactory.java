/*
 * Builds the HTTP POST requests for three analytics endpoints: activity logs, client device data
 * and custom events. Each builder collects its fields in a map and adds a flattened logmap string
 * when one is non-empty. postRequest then serialises the map as JSON into a single content form
 * field. The one shared instance creates a session id on first use and reuses it for every later
 * activity log.
 */
package com.evtanix.plat.kaihu.sdk.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.sdk.appinfo.AppKeyUtil;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.http.request.BaseRequest;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.DigestUtil;
import com.evtanix.plat.kaihu.sdk.util.DisplayUtil;
import com.evtanix.plat.kaihu.sdk.util.HttpUtils;
import com.evtanix.plat.kaihu.sdk.util.PhoneUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UmsRequestFactory {

    private static UmsRequestFactory instance;
    /**
     * Set by the first activity log and never reset, so it stays the same for the life of this
     * singleton.
     */
    private String sessionId;

    private UmsRequestFactory() {

    }

    private BaseRequest postRequest(String url, Map<String, Object> params) {
        // The body is the literal prefix content= followed by the JSON text, so an empty map
        // yields content={}. Logging follows EventTracker.enabled.
        return HttpUtils.createPostRequest(url, "content=" + new JSONObject(params).toString()).setLogEnabled(EventTracker.enabled).setLogTag("UmsLog");
    }

    private String getSessionId(Context context) {
        // The MD5 of the app key followed by the current time string, so the id differs between
        // processes but is fixed within one.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = DigestUtil.md5(AppKeyUtil.getAppKey(context)
                    + AppUtils.getCurrentTime());
        }
        return sessionId;
    }

    public static UmsRequestFactory getInstance() {
        if (instance == null) {
            synchronized (UmsRequestFactory.class) {
                if (instance == null) {
                    instance = new UmsRequestFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Flattens entries into key:value pairs joined by commas, in the map's iteration order. Pairs
     * whose key or value is null or empty are skipped. A null or empty map gives null, and a map
     * whose entries are all skipped gives an empty string; callers treat both as no logmap.
     * Example: {a=1, b=, c=3} builds a:1,c:3, and the trailing comma is cut.
     */
    private String formatLogMap(Map<String, String> logmap) {
        if (logmap == null || logmap.size() == 0) {
            return null;
        }
        Iterator<String> it = logmap.keySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            String value = logmap.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            builder.append(key).append(":").append(value).append(",");
        }
        if (builder.length() == 0) {
            return "";
        }

        return builder.substring(0, builder.length() - 1);
    }

    public BaseRequest buildActivityLog(Context context, String activityName, Map<String, String> logmap) {
        // A new formatter is made on each call, using the default time zone and locale, because
        // SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long endTime = System.currentTimeMillis();
        Map<String, Object> params = new ArrayMap<>();
        params.put("session_id", getSessionId(context));
        params.put("start_millis", dateFormat.format(new Date(EventTracker.sessionStartMillis)));
        params.put("end_millis", dateFormat.format(new Date(endTime)));
        // End minus the start stored by EventTracker.markSessionStart. For example, a start of
        // 12:00:00.000 and an end of 12:00:05.250 give 5250. If no start was stored, the start
        // field is 0 and the duration equals the current epoch time.
        params.put("duration", String.valueOf(endTime - EventTracker.sessionStartMillis));
        params.put("version", AppUtils.getVersionName(context));
        params.put("activities", activityName);
        params.put("appkey", AppKeyUtil.getAppKey(context));
        String logmapStr = formatLogMap(logmap);
        if (!TextUtils.isEmpty(logmapStr)) {
            params.put("logmap", logmapStr);
        }
        return postRequest("http://ums.example/razor/index.php?/ums/postActivityLog", params);
    }

    public BaseRequest buildClientData(Context context, Map<String, String> logmap) {
        Map<String, Object> params = new ArrayMap<>();
        // Until the privacy dialog flag is set, the request carries no device fields and is sent
        // as content={}. A response to it still reaches UmsTask's client-data handling, which
        // resends saved requests.
        if (!KaihuPrefs.isPrivacyDialogShown(context,false)) {
            return postRequest("http://ums.example/razor/index.php?/ums/postClientData", params);
        }
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("platform", "android");
        params.put("language", Locale.getDefault().getLanguage());
        params.put("devicename", Build.MANUFACTURER + Build.PRODUCT);
        params.put("resolution", DisplayUtil.getScreenSizeString(context));
        // Sent as a JSON boolean, unlike the string fields around it.
        params.put("ismobiledevice", true);
        params.put("appkey", AppKeyUtil.getAppKey(context));
        params.put("phonetype", PhoneUtils.getPhoneType(context));
        params.put("network", PhoneUtils.getNetworkType(context));
        params.put("version", AppUtils.getVersionName(context));
        params.put("imsi", PhoneUtils.getImsi(context));
        params.put("time", AppUtils.getCurrentTime());
        params.put("modulename", Build.MODEL);
        params.put("userid", KaihuPrefs.getUserId(context));
        String logmapStr = formatLogMap(logmap);
        if (!TextUtils.isEmpty(logmapStr)) {
            params.put("logmap", logmapStr);
        }
        return postRequest("http://ums.example/razor/index.php?/ums/postClientData", params);
    }

    public BaseRequest buildEvent(Context context, String event_identifier, Map<String, String> logmap) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("time", AppUtils.getCurrentTime());
        params.put("event_identifier", event_identifier);
        params.put("acc", 1);
        String logmapStr = formatLogMap(logmap);
        if (!TextUtils.isEmpty(logmapStr)) {
            params.put("logmap", logmapStr);
        }
        params.put("version", AppUtils.getVersionName(context));
        // Records the activity on top when the request is built, which is when the task runs, not
        // when reportEvent was called.
        params.put("activity", AppUtils.getTopActivityName(context));
        params.put("appkey", AppKeyUtil.getAppKey(context));
        return postRequest("http://ums.example/razor/index.php?/ums/postEvent", params);
    }
}
