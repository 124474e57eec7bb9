/*
 * Collects analytics records in memory, grouped by category key (kaihu_log, tougu_log,
 * retain_log), and hands them off straight away. Each add method appends to logMap and calls
 * flushLogs, which turns each category into a JSON string, removes it from logMap, adds basic_info
 * and broker_info, and passes the result to DataStatisticsMgr. Step records combine the shared
 * trace-id and date fields from buildCommonParams with client, broker and user-type fields. One
 * process-wide instance holds logMap and liveTime, and logMap is a plain LinkedHashMap used
 * without locking.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.model.TgDetail;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.storage.ScDataStore.ScData;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DeviceInfoUtil;
import com.evtanix.plat.kaihu.util.HashUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.StepNameMapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据分析类
 */
public class DataStatistics {
    /**
     * Insertion-ordered so categories are serialized in the order they were added; flushLogs
     * leaves it empty.
     */
    private Map<String, List<Map<String, Object>>> logMap = new LinkedHashMap<>();
    private static volatile DataStatistics instance;
    /**
     * Liveness duration attached only to liveIdentify steps; other steps get "0.0".
     */
    private String liveTime = "0.0";

    private DataStatistics() {
    }

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to other
     * threads.
     */
    public static DataStatistics getInstance() {
        if (instance == null) {
            synchronized (DataStatistics.class) {
                if (instance == null) {
                    instance = new DataStatistics();
                }
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        // Drops pending logs along with the instance, so the next getInstance starts with an empty
        // map and liveTime back at "0.0".
        if (instance != null) {
            instance.clearLogs();
            instance = null;
        }
    }

    /**
     * 埋点统计
     *
     * @param con  context
     * @param step 步骤
     */
    public void addKaihuLog(Context con, String step) {
        KaiHuLogger.debug("DataStatisticsMgr__", "1");
        String[] steps = {step};
        this.addKaihuLogs(con, steps);
    }

    /**
     * 添加统计记录，批量
     *
     * @param con   con
     * @param steps steps
     */
    public void addKaihuLogs(Context con, String[] steps) {
        // Empty steps are skipped and the others go through StepNameMapper before being recorded.
        // A mapped "register" step also builds one advisor record, which replaces tougu_log rather
        // than adding to it.
        KaiHuLogger.debug("DataStatisticsMgr__", "2");
        List<Map<String, Object>> logs = logMap.get("kaihu_log");
        if (logs == null) {
            logs = new LinkedList<>();
        }

        Map<String, Object> tougu = null;
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            if (TextUtils.isEmpty(step)) {
                continue;
            }

            step = StepNameMapper.toStepValue(step);
            Map<String, Object> logEntry = buildLogEntry(con, step);
            logs.add(logEntry);
            if ("register".equals(step)) { //投顾
                tougu = buildTouguInfo(con);
            }
        }

        // Adding the key only for a non-empty list means all-empty input leaves logMap empty, so
        // flushLogs below returns without sending anything.
        if (!logs.isEmpty()) {
            logMap.put("kaihu_log", logs);
        }

        if (tougu != null) {
            logMap.put("tougu_log", Arrays.asList(tougu));
        }

        this.flushLogs(con);
    }

    /**
     * 留存统计
     *
     * @param con  con
     * @param step 埋点数据
     */
    public void addRetainLog(Context con, Map<String, Object> step) {

        // A null or empty map is ignored and triggers no flush.
        if (step != null && !step.isEmpty()) {
            List<Map<String, Object>> logs = logMap.get("retain_log");
            if (logs == null) {
                logs = new LinkedList<>();
            }

            logs.add(step);
            logMap.put("retain_log", logs);
            this.flushLogs(con);
        }
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    private Map<String, Object> buildTouguInfo(Context con) {
        // Returns null unless stored scene data has a TgDetail whose broker id isSameQs accepts
        // against the current broker; otherwise common fields plus advisor ids and client id.
        ScData scData = ScDataStore.getScData(con);
        TgDetail tgDetail;
        Map<String, Object> tougu = null;
        if (scData != null && (tgDetail = scData.getTgDetail()) != null) {
            String expectQsId = QsMgr.getQsId(con);
            if (!QsMgr.isSameQs(expectQsId, tgDetail.getQsId())) {

            } else {
                HashMap<String, Object> params = buildCommonParams(con);
                params.put("tgId", tgDetail.getTgId());
                params.put("tgName", tgDetail.getTgName());
                params.put("tgYybId", tgDetail.getTgYybId());
                String clientId = ClientCache.getClientId(con);
                params.put("client_id", clientId);
                tougu = params;
            }
        }
        return tougu;
    }

    /**
     * 一次性上报所有数据
     *
     * @param con en
     */
    private void flushLogs(Context con) {
        KaiHuLogger.debug("DataStatisticsMgr__", "5");
        // Returns at once if nothing is queued, so basic_info and broker_info are never sent
        // alone.
        if (logMap == null || logMap.isEmpty()) return;

        Map<String, String> eventMap = new LinkedHashMap<>();
        Gson gson = new Gson();
        Iterator<Map.Entry<String, List<Map<String, Object>>>> iterator = logMap.entrySet().iterator();
        for (; iterator.hasNext(); ) {
            Map.Entry<String, List<Map<String, Object>>> item = iterator.next();
            String key = item.getKey();
            List<Map<String, Object>> logs = item.getValue();

            if ("kaihu_log".equals(key)) {
                ScData scData = ScDataStore.getScData(con);

                for (Map<String, Object> log : logs) {
                    String step = (String) log.get("step");
                    // A substring test against "liveIdentify", so the exact step and any fragment
                    // of that word both count as liveness data.
                    boolean isLiveData = step != null && "liveIdentify".contains(step);
                    if (isLiveData) {
                        log.put("live_time", liveTime);
                    } else {
                        log.put("live_time", "0.0");
                    }

                    // Each step record gets the stored cipher and token whenever scene data
                    // exists.
                    if (scData != null) {
                        String phoneAscode = scData.getPhoneAscode();
                        String khToken = scData.getKhToken();
                        log.put("cipher", phoneAscode);
                        log.put("kh_token", khToken);

                    }
                }
            }

            eventMap.put(key, gson.toJson(logs));
            // Removing through the iterator empties logMap as it goes, so each record is handed
            // over once.
            iterator.remove();
        }

        // basic_info and broker_info are added unless a category with that key was queued.
        if (!eventMap.containsKey("basic_info")) {
            eventMap.put("basic_info", buildBasicInfo(con).toString());
        }
        if (!eventMap.containsKey("broker_info")) {
            eventMap.put("broker_info", gson.toJson(buildBrokerInfo(con)));
        }

        DataStatisticsMgr.getInstance(con).addEventMap(eventMap);
    }


    private Map<String, Object> buildBrokerInfo(Context context) {

        Map<String, Object> brokerInfo = new LinkedHashMap<>();

        String brokerId = QsMgr.getQsId(context);
        String clientId = ClientCache.getClientId(context);
        brokerInfo.put("broker_id", brokerId);
        brokerInfo.put("client_id", clientId);

        return brokerInfo;
    }

    /**
     * 基本信息
     *
     * @param con con
     * @return JSONObject
     */
    private JSONObject buildBasicInfo(Context con) {
        JSONObject basicInfo = new JSONObject();
        try {


            String ip = DeviceInfoUtil.getIpAddress(con);

            basicInfo.put("ip", ip);
            String channel = StatUtil.getChannel(con);
            basicInfo.put("channel", channel);
            basicInfo.put("platform", "gphone");
            basicInfo.put("dev_id", DeviceInfoUtil.getUniqueDeviceId(con));
            basicInfo.put("os_ver", getOsVersion());

            if (AppContextUtil.isEnabled()) {
                addAppInfo(con, basicInfo);
            } else {
                basicInfo.put("app_ver", CommonUtil.getAppVersion(con));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return basicInfo;
    }

    /**
     * sdk_ver holds the app's own version, while app_ver comes from scene data. The scene fields
     * are written only when hasScData is true and the data is non-null, and a malformed
     * stat_collect_sign throws to the caller after all other fields are set.
     */
    private void addAppInfo(Context con, JSONObject basicInfo) throws JSONException {
        basicInfo.put("sdk_ver", CommonUtil.getAppVersion(con));
        ScData scData = ScDataStore.getScData(con);
        if (ScDataStore.hasScData() && scData != null) {
            basicInfo.put("tjid", scData.getTjid());
            basicInfo.put("source", scData.getFromSource());
            basicInfo.put("app_ver", scData.getPackver());
            basicInfo.put("ths_uid", scData.getUserId());
            basicInfo.put("enter_sign", scData.getEnterSign());
            basicInfo.put("activity_sign", scData.getActivitySign());
            basicInfo.put("origin", scData.getOrigin());
            basicInfo.put("latitude", scData.getLatitude());
            basicInfo.put("longitude", scData.getLongitude());
            basicInfo.put("province", scData.getProvince());
            if (!TextUtils.isEmpty(scData.getStatCollectSign())) {
                JSONObject parmMap = new JSONObject(scData.getStatCollectSign());
                basicInfo.put("stat_collect_sign", parmMap);
            }
        }
    }

    /**
     * Hashes device id, time, client id and a random number. A result longer than 24 characters is
     * cut to characters 8 through 23, so a 32-character hash gives 16; a shorter one is returned
     * whole.
     */
    private String generateTraceId(Context con) {
        String devId = DeviceInfoUtil.getUniqueDeviceId(con);
        String time = String.valueOf(System.currentTimeMillis());
        String clientId = ClientCache.getClientId(con);
        String md5 = HashUtils.hash(devId + time + clientId + Math.random());
        if (!TextUtils.isEmpty(md5) && md5.length() > 24) {
            md5 = md5.substring(8, 24);
        }
        return md5;
    }

    /**
     * 清空当前所有日志
     */
    private void clearLogs() {
        logMap.clear();
    }

    private HashMap<String, Object> buildCommonParams(Context con) {
        // A LinkedHashMap, so the trace id, day and creation time keep this order when serialized.
        HashMap<String, Object> params = new LinkedHashMap<>();
        String traceId = generateTraceId(con);

        params.put("trace_id", traceId);
        params.put("day", CommonUtil.getCurrentDate());
        params.put("created_at", CommonUtil.getCurrentDateTime());
        return params;
    }

    private HashMap<String, Object> buildLogEntry(Context con, String step) {
        HashMap<String, Object> logEntry = buildCommonParams(con);
        String clientId = ClientCache.getClientId(con);
        logEntry.put("client_id", clientId);
        logEntry.put("step", step);
        // broker_id is written as the integer form, while buildBrokerInfo uses the string id.
        int qsId = QsMgr.getQsIdInt(con);
        logEntry.put("broker_id", qsId);
        // user_type comes with the broker's kh_h5 block, which not every broker has.
        BrokerInfo.H5Info khH5 = QsMgr.getQs(con).getKhH5();
        logEntry.put("user_type", khH5 == null ? "" : khH5.getUserType());
        return logEntry;
    }

    private String getOsVersion() {
        // Spaces are removed, e.g. release "10" and model "AB 12" give "10_AB12".
        String model = Build.VERSION.RELEASE + "_" + Build.MODEL;
        return model.replace(" ", "");
    }


}
