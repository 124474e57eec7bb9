/*
 * Builds the HTTP POST requests for three statistics endpoints: single events, activity logs with
 * session timing, and client device data. Each builder fills an ArrayMap with its fields, folds
 * optional business parameters into one logmap string through joinLogMap, and passes the URL and
 * the map to buildRequest. buildRequest serialises the map as JSON into a content= body, sets the
 * cacheable flag from StatManager.enabled and tags the request. The lazily created singleton keeps
 * one session id for activity logs.
 */
package app.stat;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.net.request.BaseRequest;

import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.DeviceInfo;
import com.evtanix.plat.kaihu.util.DisplayUtils;
import com.evtanix.plat.kaihu.util.HashUtils;
import com.evtanix.plat.kaihu.util.HttpFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UmsRequestFactory implements RequestFactory {

    private static UmsRequestFactory instance;

    private UmsRequestFactory() {}

    public static UmsRequestFactory getInstance() {
        if (instance == null) {
            synchronized (UmsRequestFactory.class) {
                if(instance == null) {
                    instance = new UmsRequestFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Generated on the first activity log and then reused for as long as this singleton lives.
     */
    private String sessionId;

    public BaseRequest postEvent(Context context, String eventId, Map<String, String> params) {

        Map<String, Object> postData = new ArrayMap<>();

        postData.put("time", AppUtils.getTimeString());
        postData.put("event_identifier", eventId);
        postData.put("acc", 1);

        String logMap = joinLogMap(params);

        if (!TextUtils.isEmpty(logMap)) {
            postData.put("logmap", logMap);
        }

        postData.put("version", AppUtils.getVersionName(context));
        postData.put("activity", AppUtils.getCurrentActivityName(context));
        postData.put("appkey", StatsReporter.getAppKey(context));
        // Only the first element of the returned id array is sent.
        postData.put("iid", DeviceInfo.getIids(context)[0]);

        String reqUrl = "https://stats.example/razor/index.php?/ums/postEvent";

        return buildRequest(reqUrl, postData);

    }

    /**
     * 拼装请求所需要的logmap
     * @param params 业务参数
     * @return logmap字符串
     */
    private String joinLogMap(Map<String, String> params) {
        // Null or empty params give null. Params whose entries are all skipped give "" instead.
        // Callers test both with isEmpty, so in either case no logmap is sent.
        if (params == null || params.size() == 0) {
            return null;
        }
        Iterator<String> iterator = params.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            // Entries with an empty key or value are skipped. Example: {a:"1", b:"", c:"3"} yields
            // "a:1,c:3", in the map's iteration order.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                sb.append(key).append(":").append(value).append(",");
            }
        }
        if (sb.length() == 0) {
            return "";
        } else {
            // Drops the trailing comma that the last appended entry left behind.
            return sb.substring(0, sb.length() - 1);
        }
    }

    public BaseRequest postActivityLog(Context context, String activities, Map<String, String> params) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long end = System.currentTimeMillis();

        Map<String, Object> postData = new ArrayMap<>();
        postData.put("session_id", getSessionId(context));
        // Despite the key names, start and end are sent as formatted local date-times, not as raw
        // milliseconds.
        postData.put("start_millis", format.format(new Date(StatManager.startTime)));
        postData.put("end_millis", format.format(new Date(end)));
        // Milliseconds as a string. Example: startTime 1000 and end 61000 give "60000".
        postData.put("duration", String.valueOf(end - StatManager.startTime));
        postData.put("version", AppUtils.getVersionName(context));
        postData.put("activities", activities);
        postData.put("appkey", StatsReporter.getAppKey(context));
        postData.put("iid", DeviceInfo.getIids(context)[0]);

        String logMap = joinLogMap(params);

        if (!TextUtils.isEmpty(logMap)) {
            postData.put("logmap", logMap);
        }

        return buildRequest("https://stats.example/razor/index.php?/ums/postActivityLog", postData);
    }

    private String getSessionId(Context context) {
        if(TextUtils.isEmpty(sessionId)) {
            // Hash of the app key followed by the current time string. It is computed only while
            // the field is empty, so every later activity log reuses it.
            sessionId = HashUtils.digest(StatsReporter.getAppKey(context) + AppUtils.getTimeString());
        }
        return sessionId;
    }

    public BaseRequest postClientData(Context context, Map<String, String> params) {

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        BluetoothAdapter btAdapter = null;
        try {
            // Any exception is printed and leaves btAdapter null, which then reports havebt as
            // false.
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String mac = "";
        if(wifiInfo != null) {
            mac = wifiInfo.getMacAddress();
        }

        CellInfo2 cellInfo = DeviceInfo.getCellInfo(context);




        Map<String, Object> postData = new ArrayMap<>();

        postData.put("os_version", Build.VERSION.RELEASE);
        postData.put("platform", "android");
        postData.put("language", Locale.getDefault().getLanguage());
        postData.put("deviceid", AppUtils.getDeviceId(context));
        postData.put("devicename", Build.MANUFACTURER + Build.PRODUCT);
        postData.put("resolution", DisplayUtils.getScreenSizeString(context));
        // These flags record only whether the adapter or service object was obtained, not whether
        // it is switched on.
        postData.put("havebt", btAdapter != null);
        postData.put("havegps", locationManager != null);

        // The havegravity key is left out entirely on SDK level 8 and below.
        if (Build.VERSION.SDK_INT > 8) {
            postData.put("havegravity", AppUtils.hasGravitySensor(context));
        }

        postData.put("havewifi", AppUtils.hasWifi(context));
        postData.put("ismobiledevice", true);
        postData.put("appkey", StatsReporter.getAppKey(context));
        postData.put("phonetype", DeviceInfo.getPhoneType(context));
        postData.put("network", DeviceInfo.getNetworkType(context));
        postData.put("version", AppUtils.getVersionName(context));
        postData.put("imsi", DeviceInfo.getImsi(context));
        postData.put("mccmnc", cellInfo.mcc);
        postData.put("cellid", "" + cellInfo.signalStrength);
        postData.put("lac", cellInfo.lac);

        LocationInfo location = AppUtils.getLocation(context, true);
        postData.put("latitude", location.latitude); // 纬度
        postData.put("longitude", location.longitude); // 经度

        postData.put("time", AppUtils.getTimeString());
        postData.put("modulename", Build.MODEL);
        postData.put("wifimac", mac); // 无线网卡MAC地址

        postData.put("iid", DeviceInfo.getIids(context)[0]);
        // Sent even when empty, unlike postEvent, which adds userid to logmap only when it is
        // non-empty.
        postData.put("userid", AppPrefs.getUserid(context));

        String logMap = joinLogMap(params);
        if (!TextUtils.isEmpty(logMap)) {
            postData.put("logmap", logMap);
        }

        return buildRequest("https://stats.example/razor/index.php?/ums/postClientData", postData);

    }

    private BaseRequest buildRequest(String reqUrl, Map<String, Object> postData) {
        // The setting kaihu.stats.url (a system property) points the reports at another server,
        // e.g. the stats stand-in on this machine.
        String statsUrl = System.getProperty("kaihu.stats.url");
        if (!TextUtils.isEmpty(statsUrl)) {
            // Replaces everything up to and including "/ums/". Example: with the property set to
            // base B, the client-data URL becomes B followed by "postClientData", so B must end
            // with its own path separator.
            reqUrl = statsUrl + reqUrl.substring(reqUrl.indexOf("/ums/") + "/ums/".length());
        }
        JSONObject jsonObject = new JSONObject(postData);
        BaseRequest request = HttpFactory.createPostRequest(reqUrl, "content=" + jsonObject.toString());
        // Read at build time, so changing StatManager.enabled later does not affect requests that
        // are already built.
        request.setCacheable(StatManager.enabled);
        // Every statistics request shares this tag.
        request.setTag("UmsLog");
        return request;
    }
}
