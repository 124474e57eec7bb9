/*
 * Buffers statistic entries by category ("kaihu_log", "tougu_log", "retain_log") in pendingLogs.
 * flush serialises each category to JSON, adds basic_info and broker_info, and passes the map to
 * StatisticsManager.report. Step logs need a cipher for the phone: if one is cached or the phone
 * is invalid they flush at once. Otherwise SessionManager.phoneToCode is asked, and
 * StatisticsHandler stores the reply in pendingCiphers and calls flush. requestSent allows only
 * one such request at a time.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.download.task.MessageHandler;
import com.google.gson.Gson;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.common.ClientPrefs;
import com.evtanix.plat.kaihu.common.ScSessionStore;
import com.evtanix.plat.kaihu.model.TgDetail;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.ActionNameMapper;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.HashUtils;
import com.evtanix.plat.kaihu.util.Logger2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataStatistics {
    private static volatile DataStatistics instance;


    private DataStatistics() {
    }

    /**
     * Receives the phoneToCode reply; see StatisticsHandler.
     */
    private MessageHandler callbackHandler = new StatisticsHandler(this);

    /**
     * Keeps insertion order. flush removes each category as it serialises it, so later flushes do
     * not send it again.
     */
    private Map<String, List<Map<String, Object>>> pendingLogs
            = new LinkedHashMap<>();// recorde unreported log

    /**
     * Maps a phone to its cipher. StatisticsHandler stores an empty string when the reply is not a
     * String.
     */
    Map<String, String> pendingCiphers = new HashMap<>();// map<phone, cipher>

    /**
     * True when no code request is outstanding. logSteps clears it before requesting, and
     * StatisticsHandler sets it again on success or error.
     */
    boolean requestSent = true;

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

    private void clearAll() {
        // clear unreported log
        pendingLogs.clear();
        if (callbackHandler != null) {
            callbackHandler.removeAllMessage();
        }
    }

    /**
     * LinkedHashMap keeps key order in the JSON. Each entry gets its own trace id.
     */
    private HashMap<String, Object> baseParams(Context context) {
        HashMap<String, Object> params = new LinkedHashMap<>();
        params.put("trace_id", genTraceId(context));
        params.put("day", AppUtils.getToday());
        params.put("created_at", AppUtils.getCreatedTime());
        return params;
    }

    /**
     * Hashes device id, time, client id and a random number. A hash longer than 24 characters is
     * cut to characters 8–23 (16 characters); shorter or empty hashes are returned unchanged.
     */
    private String genTraceId(Context context) {
        String source = AppUtils.getDeviceId(context) + System.currentTimeMillis() + ClientPrefs.getClientId(context) + Math.random();
        String hashed = HashUtils.hash(source);
        if (!TextUtils.isEmpty(hashed) && hashed.length() > 24) {
            hashed = hashed.substring(8, 24);
        }
        return hashed;
    }

    private Map<String, Object> buildBrokerInfo(Context context) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("broker_id", QsManager.getQsId(context));
        params.put("client_id", ClientPrefs.getClientId(context));
        params.put("mob", AppPrefs.getH5KhPn(context));
        return params;
    }


    /**
     * broker_id is the integer form here, while buildBrokerInfo puts the string form.
     */
    private HashMap<String, Object> buildStepLog(Context context, String step) {
        HashMap<String, Object> params = baseParams(context);
        params.put("client_id", ClientPrefs.getClientId(context));
        params.put("step", step);
        params.put("broker_id", QsManager.getQsIdAsInt(context));
        return params;
    }


    /**
     * Returns "" for an empty phone, so logSteps flushes. Returns null only for a non-empty phone
     * with no cached cipher, which triggers the code request.
     */
    private String getCipher(Context context) {
        String phone = getPhone(context);

        return TextUtils.isEmpty(phone) ? "" : pendingCiphers.get(phone);

    }

    final String getPhone(Context context) {
		boolean isH5Kh = QsManager.getQs(context).isH5KH();
        return isH5Kh ? AppPrefs.getH5KhPn(context)
                : AppPrefs.getLastPhoneNum(context);
    }

    /**
     * 上报单个action，action名称会被映射为接口使用的名称
     *
     * @param action action名字
     */
    public void log(Context context, String action) {
    	Logger2.debug("DataStatisticsMgr__", "1");
        logSteps(context, new String[]{action});
    }

    /**
     * New steps are added to any kaihu_log list still pending, so entries pile up until a flush.
     * Empty actions are skipped. A "register" step also builds a tougu entry, which replaces any
     * pending tougu_log list.
     */
    public void logSteps(Context context, String[] actions) {
    	Logger2.debug("DataStatisticsMgr__", "2");
        List<Map<String, Object>> kaihuLogList = pendingLogs
                .get("kaihu_log");
        if (kaihuLogList == null) {
            kaihuLogList = new LinkedList<Map<String, Object>>();
        }
        Map<String, Object> touguLog = null;

        String key, step;
        for (int i = 0; i < actions.length; i++) {
            key = actions[i];
            if (!TextUtils.isEmpty(key)) {
                step = ActionNameMapper.toApiName(key);
                kaihuLogList.add(buildStepLog(context, step));
                if ("register".equals(step)) {
                    touguLog = buildTouguInfo(context);
                }
            }
        }

        if (!kaihuLogList.isEmpty()) {
            pendingLogs.put("kaihu_log", kaihuLogList);
        }

        if (touguLog != null) {
            pendingLogs.put("tougu_log",
                    Arrays.asList(touguLog));
        }

        // 已有密文或手机号无效时直接上报
        if (getCipher(context) != null || !isValidPhone(getPhone(context))) {
            flush(context);
        } else {
            // 否则，请求动态密码，然后上报
            if (requestSent) {
                requestSent = false;
                requestData(context);
            }
        }

    }

    /**
     * Checks only length 11 and a leading "1"; the digits are not checked.
     */
    private boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.length() == 11
                && phone.startsWith("1");
    }

    private void requestData(Context context) {
        SessionManager.getInstance(context).phoneToCode(callbackHandler,
                getPhone(context));
    }

    /**
     * Returns null when there is no session, no detail, or the detail's broker id differs from the
     * current one.
     */
    private Map<String, Object> buildTouguInfo(Context context) {
        ScSessionStore.ScData scData = ScSessionStore.getSession(context);
        if (scData == null) {
            return null;
        }

        TgDetail tgDetail = scData.getTgDetail();
        if (tgDetail == null) {
            return null;
        }

        // qsId不匹配
        String qsId = QsManager.getQsId(context);
		String tgQsId = tgDetail.getQsId();
        if (!QsManager.qsIdsEqual(qsId, tgQsId)) {
            return null;
        }

        Map<String, Object> params = baseParams(context);

        params.put("tgId", tgDetail.getTgId());
        params.put("tgName", tgDetail.getTgName());
        params.put("tgYybId", tgDetail.getTgYybId());
        params.put("client_id", ClientPrefs.getClientId(context));

        return params;
    }

    /**
     * kaihu_log entries get their cipher, phone and token at flush time, not when logged. An
     * invalid phone is sent as "". If a session exists, its ascode replaces the cipher for an
     * empty phone. kh_token is added only when it is non-empty.
     */
    final void flush(Context context) {
    	Logger2.debug("DataStatisticsMgr__", "5");
        if (pendingLogs == null || pendingLogs.isEmpty()) {
            return;
        }

        Map<String, String> reqPramas = new LinkedHashMap<>();

        Gson gson = new Gson();
        Iterator<Map.Entry<String, List<Map<String, Object>>>> entries = pendingLogs.entrySet().iterator();

        while (entries.hasNext()) {// for each Iterator<Map.Entry>
            Map.Entry<String, List<Map<String, Object>>> entry = entries.next();

            String key = entry.getKey();
            List<Map<String, Object>> value = entry.getValue();

            if ("kaihu_log".equals(key)) {
                String cipher = getCipher(context);

                String phone = getPhone(context);
                if (!isValidPhone(phone)) {
                    phone = "";
                }

                ScSessionStore.ScData scData = ScSessionStore.getSession(context);
                String kh_token = null;
                if (scData != null) {
                    if (TextUtils.isEmpty(phone)) {
                        cipher = scData.getAscode();
                    }
                    kh_token = scData.getKhToken();
                }

                for (Map<String, Object> log : value) {
                    log.put("cipher", cipher);
                    log.put("phone", phone);
                    if (!TextUtils.isEmpty(kh_token)) {
                        log.put("kh_token", kh_token);
                    }
                }
            }

            reqPramas.put(key, gson.toJson(value));
            entries.remove();
        }

        // basic_info and broker_info are added unless a pending category already uses that key.
        if (!reqPramas.containsKey("basic_info")) {
            reqPramas.put("basic_info",
                    gson.toJson(buildBasicInfo(context)));
        }

        if (!reqPramas.containsKey("broker_info")) {
            reqPramas.put("broker_info",
                    gson.toJson(buildBrokerInfo(context)));
        }

        StatisticsManager.getInstance(context).report(reqPramas);
    }
    
    /**
	 * 记录留存事件并上报
	 */
	public void logRetain(Context context, Map<String, Object> params) {
		// Null or empty params are ignored. The entry is flushed at once without waiting for a
		// cipher, so any kaihu_log entries still waiting are sent in the same flush.
		if (params == null || params.isEmpty()) {
			return;
		}
		List<Map<String, Object>> retainLogList = pendingLogs.get("retain_log");
		if (retainLogList == null) {
			retainLogList = new LinkedList<>();
		}
    	
    	retainLogList.add(params);
    	
    	pendingLogs.put("retain_log", retainLogList);
		flush(context);
	}


	/**
	 * Spaces are removed: release "10" with model "AB 12" gives "10_AB12".
	 */
	private String getOsVersion() {
        return (Build.VERSION.RELEASE + "_" + Build.MODEL).replace(" ", "");
    }

    private Map<String, Object> buildBasicInfo(Context context) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ip", AppUtils.getIpAddress(context));
        params.put("channel", StatsReporter.getPluginName(context));
        params.put("platform", "gphone");
        params.put("dev_id", AppUtils.getDeviceId(context));
        params.put("os_ver", getOsVersion());
        // In plugin mode the session fields are added only when a session exists.
        if (PluginUtils.isPluginMode()) {// 在插件模式下
            params.put("sdk_ver", AppUtils.getVersionName(context));
            boolean hasSession = ScSessionStore.hasSession();
            if (hasSession) {
                ScSessionStore.ScData scData = ScSessionStore.getSession(context);
                params.put("tjid", scData.getTjid());
                params.put("source", scData.getFromObject());
                params.put("app_ver", scData.getPackver());
                params.put("ths_uid", scData.getUserid());
                params.put("enter_sign", scData.getEnterSign());
                params.put("activity_sign", scData.getActivitySign());
            }
        } else {// 在非插件模式下
            params.put("app_ver", AppUtils.getVersionName(context));
        }
        return params;
    }


    /**
     * Drops pending logs and queued handler messages before discarding the instance.
     */
    public static void reset() {
        if (instance != null) {
            instance.clearAll();
            instance = null;
        }
    }

}
