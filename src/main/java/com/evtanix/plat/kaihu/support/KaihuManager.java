/*
 * Holds account-opening state shared across screens: the broker list with its province grouping
 * and a first-seven slice, a built-in IP whitelist, and sets of broker ids taken from server
 * config for each feature. queryQsList is the entry point. It registers the handler, reloads the
 * config, refreshes the outside IP if it is older than three minutes, and uploads the location,
 * waiting for it first if it is not yet known. The 8449 reply rebuilds the broker caches and then
 * notifies listeners. Each feature check uses the current broker's ExtFunc flags when present;
 * without them, it looks up the broker's stripped id in the matching config set.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.net.task.ResponseHandler;
import app.net.task.TaskListenerList;
import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 开户sp 读取或者保存
 *
 * 开户模块中的各个状态
 */
public class KaihuManager {

    private static KaihuManager instance;

    // 券商列表状态
    private int queryState;

    /**
     * Task id from the last uploadLocation call; queries made while one is in flight get this
     * value. When the location must be awaited, queryQsList returns the previous value, which
     * starts at 0.
     */
    private int queryResult;

    private List<BrokerInfo> qsList;

    /**
     * Holds the same brokers as qsList, copied on each reply; every lookup and name method reads
     * this copy.
     */
    private List<BrokerInfo> qsListFiltered;

    /**
     * At most the first seven brokers of the latest reply.
     */
    private List<BrokerInfo> recommendQsList;

    private List<?> qsListCache;

    private List<?> qsListBackup;

    private String yybTitle;

    private String yybUrl;

    // 外网 ip 白名单
    private Set<String> whiteIpSet;

    // 本地识别
    private Set<String> localOcrQsIds;

    // 卡片扫描
    private Set<String> cardLocalOcrQsIds;

    // 语音识别
    private Set<String> speechRecognQsIds;

    // 人脸识别
    private Set<String> faceDetectionQsIds;

    // webrtc
    private Set<String> webrtcQsIds;

    /**
     * Maps a headquarter value to the brokers that have it; brokers with no headquarter are left
     * out.
     */
    private Map<String, List<BrokerInfo>> qsByProvince;
    private boolean showNewVersion;

    // ocr和人脸遮挡检测
    private Set<String> ocrEclipsingQsIds;

    public int selectedQsIndex = -1;

    /**
     * 券商列表查询结果回调
     */
    private TaskListenerList qsListCallback = new TaskListenerList() {

        @Override
        public void handleError(int msgWhat, int errorCode, Object result) {
            // Setting queryState back to 0 lets the next queryQsList start a new request instead
            // of returning the stale task id.
            dispatchError(msgWhat, errorCode, result);
            clear();
            queryState = 0;
        }

        @Override
        public void handleMessage(int msgWhat, int taskId, Object msgPayload) {
            switch (msgWhat) {
                case 8449:
                    // Non-list payloads are ignored.
                    if (msgPayload instanceof List<?>) {
                        // Once qsList exists, the same instance is refilled instead of replaced,
                        // so references returned earlier by getRecommendQsList see the new
                        // content.
                        if (qsList == null) {
                            qsList = (List<BrokerInfo>) msgPayload;
                        } else {
                            qsList.clear();
                            qsList.addAll((List<BrokerInfo>) msgPayload);
                        }
                        if (qsListFiltered == null) {
                            qsListFiltered = new ArrayList<>();
                        }
                        qsListFiltered.clear();
                        qsListFiltered.addAll(qsList);
                        // Grouping and the seven-item slice are rebuilt from the fresh copy before
                        // listeners are notified, so getters called from a listener already return
                        // the new data.
                        groupQsByProvince(qsListFiltered);
                        truncateQsList(qsListFiltered);
                        dispatchMessage(msgWhat, taskId, msgPayload);
                        clear();
                        queryState = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static KaihuManager getInstance() {
        if (instance == null) {
            instance = new KaihuManager();
        }
        return instance;
    }

    public int queryQsList(final Context context, final ResponseHandler handler) {
        KaiHuLogger.debug("KaihuManager", "doGetQsList " + queryState);
        qsListCallback.addListener(handler);
        // A query is already running: the handler added above will receive its reply, and the
        // earlier task id is returned.
        if (queryState == 1) {
            return queryResult;
        }
        queryState = 1;
        // Each new broker query also refreshes the feature config and, when stale, the outside IP;
        // both are independent requests whose replies are not awaited.
        loadConfig();
        refreshOutIpIfStale();
        LocationMgr locationMgr = LocationMgr.getInstance();
        LocationInfo location = locationMgr.getLocation();
        // With no known location, the upload happens in the location callback, so the task id is
        // not yet available when this method returns.
        if (location == null) {
            LocationMgr.LocationListener listener =
                    new LocationMgr.LocationListener() {

                        @Override
                        public void onReceived(LocationInfo locationInfo) {
                            queryResult = NetworkManager.getInstance(context)
                                    .uploadLocation(qsListCallback, locationInfo);
                        }
                    };
            locationMgr.requestLocation(context, listener);
        } else {
            queryResult = NetworkManager.getInstance(context)
                    .uploadLocation(qsListCallback, location);
        }
        return queryResult;
    }

    /**
     * A 25346 reply stores out_ip and the current time. An error stores an empty IP but still
     * records the time, so refreshOutIpIfStale does not retry for another three minutes.
     */
    public void fetchOutIp() {
        ResponseHandler handler = new ResponseHandler() {

            @Override
            public void handleMessage(int msgWhat, int taskId, Object msgPayload) {
                switch (msgWhat) {
                    case 25346:
                        HashMap<String, String> map = (HashMap<String, String>) msgPayload;
                        KaihuPrefs.putString(KaihuApp.getAppContext(), "out_ip", map.get("out_ip"));
                        KaihuPrefs.putLong(KaihuApp.getAppContext(), "out_ip_time", System.currentTimeMillis());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void handleError(int msgWhat, int errorCode, Object result) {
                KaihuPrefs.putString(KaihuApp.getAppContext(), "out_ip", "");
                KaihuPrefs.putLong(KaihuApp.getAppContext(), "out_ip_time", System.currentTimeMillis());
            }
        };
        NetworkManager.getInstance(KaihuApp.getAppContext()).queryUserAuth(handler);
    }

    private KaihuManager() {
        // Every set and the province map are created here, so the accessors and config parsing
        // never see null collections.
        qsByProvince = new HashMap<>();
        whiteIpSet = new HashSet<>();
        localOcrQsIds = new HashSet<>();
        cardLocalOcrQsIds = new HashSet<>();
        speechRecognQsIds = new HashSet<>();
        faceDetectionQsIds = new HashSet<>();
        webrtcQsIds = new HashSet<>();
        ocrEclipsingQsIds = new HashSet<>();
        localOcrQsIds.clear();
    }

    /**
     * 观察当前是否需要检测外网ip的变更，如果距离上次更新已经超过3分钟则重新获取
     */
    private void refreshOutIpIfStale() {
        // With no stored time the default 0 makes the gap huge, so the first call always fetches.
        // 180000 ms is three minutes; for example, a fetch 200000 ms ago triggers a new one.
        long time = KaihuPrefs.getLong(KaihuApp.getAppContext(), "out_ip_time", 0);
        if (System.currentTimeMillis() - time > 180000L) {
            fetchOutIp();
        }
    }

    /**
     * 加载白名单及各功能开关配置
     */
    public void loadConfig() {
        // The white list is reset here. The id sets keep their content until the asynchronous
        // reply arrives and replaces it.
        whiteIpSet.clear();

        // 内置的白名单地址
        whiteIpSet.add("3g.k189.cn");
        whiteIpSet.add("10086.cn");
        whiteIpSet.add("203.0.113.1");
        whiteIpSet.add("203.0.113.2");
        whiteIpSet.add("203.0.113.3");
        whiteIpSet.add("203.0.113.4");
        // Config keys requested from the server: feature id lists, the ID card type, and the yyb
        // title and url.
        String[] keys = new String[]{"enable_local_ocr", "card_local_ocr", "enable_speech_recogn",
                "enable_face_detection", "idcard_tp", "enable_ocr_check_eclipsing",
                "enable_webrtc", "yyb_title", "yyb_url"};
        // The reply arrives with what 25345. Errors are ignored, which keeps the previous sets.
        NetworkManager.getInstance(KaihuApp.getAppContext()).queryByKeys(new ResponseHandler() {
            @Override
            public void handleMessage(int msgWhat, int taskId, Object msgPayload) {
                switch (msgWhat) {
                    case 25345:
                        HashMap<String, String> config = (HashMap<String, String>) msgPayload;
                        if (config == null) {
                            return;
                        }
                        localOcrQsIds.clear();
                        cardLocalOcrQsIds.clear();
                        speechRecognQsIds.clear();
                        faceDetectionQsIds.clear();
                        webrtcQsIds.clear();
                        // Stored in preferences exactly as received, even when the key is missing
                        // from the reply.
                        String idCardTp = config.get("idcard_tp");
                        KaihuPrefs.putString(KaihuApp.getAppContext(), "idcard_tp", idCardTp);
                        // Ids are normalized through QsUtil before storing, so lookups must use
                        // the stripped form that QsMgr.getQsIdStripped supplies.
                        parseConfigIds(localOcrQsIds, "enable_local_ocr", config, true);
                        parseConfigIds(cardLocalOcrQsIds, "card_local_ocr", config, true);
                        parseConfigIds(speechRecognQsIds, "enable_speech_recogn", config, true);
                        parseConfigIds(faceDetectionQsIds, "enable_face_detection", config, true);
                        parseConfigIds(webrtcQsIds, "enable_webrtc", config, true);
                        parseConfigIds(ocrEclipsingQsIds, "enable_ocr_check_eclipsing", config, true);
                        setYybTitle(config.get("yyb_title"));
                        setYybUrl(config.get("yyb_url"));
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void handleError(int msgWhat, int errorCode, Object result) {
                //不做处理
            }
        }, keys);
    }

    /**
     * 解析配置中以 | 分隔的券商 id
     */
    private void parseConfigIds(Collection<String> set, String key,
            Map<String, String> config, boolean isqsId) {
        // A missing or empty value leaves the set as it is. Otherwise the value is split on a
        // literal '|', because the character class escapes the regex alternation. Empty pieces are
        // skipped, so "123||456" adds two ids. With isqsId set, each piece passes through
        // digitsOnly and then stripSuffix.
        String controlStr = config.get(key);
        if (!TextUtils.isEmpty(controlStr)) {
            String[] controlArray = controlStr.split("[|]");
            if (controlArray == null) {
                return;
            }
            for (String qsId : controlArray) {
                if (!TextUtils.isEmpty(qsId)) {
                    if (isqsId) {
                        qsId = QsUtil.stripSuffix(QsUtil.digitsOnly(qsId));
                    }
                    set.add(qsId);
                }
            }
        }
    }

    /**
     * Brokers keep their list order within each province, and a broker with an empty headquarter
     * appears in no group.
     */
    private void groupQsByProvince(List<BrokerInfo> qsList) {
        qsByProvince.clear();
        for (BrokerInfo info : qsList) {
            String province = info.getHeadquarter();
            if (TextUtils.isEmpty(info.getHeadquarter())) {
                continue;
            }
            if (qsByProvince.containsKey(province)) {
                List<BrokerInfo> infos = qsByProvince.get(province);
                infos.add(info);
                qsByProvince.put(province, infos);
            } else {
                List<BrokerInfo> infos = new ArrayList<>();
                infos.add(info);
                qsByProvince.put(province, infos);
            }
        }
    }

    // 保留前 7 个券商
    private void truncateQsList(List<BrokerInfo> infos) {
        // For example, 10 brokers give indexes 0 to 6. The subList is copied by addAll, so later
        // changes to infos do not reach this slice.
        if (recommendQsList == null) {
            recommendQsList = new ArrayList<>();
        }
        recommendQsList.clear();
        if (infos.size() > 7) {
            recommendQsList.addAll(infos.subList(0, 7));
        } else {
            recommendQsList.addAll(infos);
        }
    }

    /**
     * Returns broker ids, not display names. When no list is loaded, it returns the single
     * placeholder "unknown" instead of an empty array.
     */
    public String[] getQsNames() {
        String[] ret = {"unknown"};// 无数据时的默认值
        if (qsListFiltered == null || qsListFiltered.size() == 0) {
            return ret;
        }
        ret = new String[qsListFiltered.size()];
        for (int i = 0; i < qsListFiltered.size(); i++) {
            ret[i] = qsListFiltered.get(i).getBrokerId();
        }
        return ret;
    }

    public List<String> getProvinces() {
        // Returns a new list of the HashMap's keys, so the order is not fixed.
        return new ArrayList<>(qsByProvince.keySet());
    }

    public List<BrokerInfo> getQsList() {
        return qsListFiltered;
    }

    /**
     * Returns the live grouped list, or null for an unknown province.
     */
    public List<BrokerInfo> getQsListByProvince(String province) {
        if (qsByProvince.get(province) != null) {
            return qsByProvince.get(province);
        }
        return null;
    }

    public List<BrokerInfo> getRecommendQsList() {
        return qsList;
    }

    /**
     * Only exact id matches count; a null or empty id, or no loaded list, gives null.
     */
    public BrokerInfo findQsById(String qsId) {
        if (TextUtils.isEmpty(qsId)) {
            return null;
        }
        if (qsListFiltered == null || qsListFiltered.size() == 0) {
            return null;
        }
        for (BrokerInfo info : qsListFiltered) {
            if (qsId.equals(info.getBrokerId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * An exact id match returns at once. Otherwise the result is the last broker whose digits-only
     * id equals the digits-only target, so when two brokers match that way, the later one in the
     * list wins. The result is null when nothing matches or when the target or list is null.
     */
    public BrokerInfo findQsByDesId(String desQsId) {
        BrokerInfo info = null;
        BrokerInfo digitsId = null;
        if (qsListFiltered != null && desQsId != null) {
            String targetQsId = QsUtil.digitsOnly(desQsId);
            for (BrokerInfo brokerInfo : qsListFiltered) {
                String qsDesId = brokerInfo.getBrokerId();
                String qsDigitsId = QsUtil.digitsOnly(qsDesId);
                if (qsDesId.equals(desQsId)) {
                    info = brokerInfo;
                    break;
                }
                if (targetQsId.equals(qsDigitsId)) {
                    digitsId = brokerInfo;
                }
            }
        }
        if (info == null) {
            return digitsId;
        } else {
            return info;
        }
    }

    public void clearData() {
        clearLists();
        clearQsLists();
    }

    public void clearLists() {
        if (qsListCache != null) {
            qsListCache.clear();
            qsListCache = null;
        }
        if (qsListBackup != null) {
            qsListBackup.clear();
            qsListBackup = null;
        }
    }

    public void clearQsLists() {
        if (qsList != null) {
            qsList.clear();
            qsList = null;
        }
        if (qsListFiltered != null) {
            qsListFiltered.clear();
            qsListFiltered = null;
        }
    }

    /**
     * Drops the singleton after clearing its lists; the next getInstance builds a fresh manager
     * with empty sets and no broker data.
     */
    public static void release() {
        if (instance != null) {
            instance.clearData();
            instance = null;
        }
    }

    public boolean isShowNewVersion() {
        return showNewVersion;
    }

    public void setShowNewVersion(boolean showNewVersion) {
        this.showNewVersion = showNewVersion;
    }

    public void setYybTitle(String yybTitle) {
        this.yybTitle = yybTitle;
    }

    public void setYybUrl(String yybUrl) {
        this.yybUrl = yybUrl;
    }

    public String getYybTitle() {
        return yybTitle;
    }

    public String getYybUrl() {
        return yybUrl;
    }

    public boolean isWhiteIp(String outIp) {
        // Matches exact strings only, against the built-in entries that loadConfig adds.
        return whiteIpSet != null && whiteIpSet.contains(outIp);
    }

    /**
     * Uses the current broker's ExtFunc flag when present; the config id set is used only for
     * brokers without ExtFunc. The same pattern applies to the other feature checks below.
     */
    public boolean isLocalOcrEnabled(Context ctx) {
        BrokerInfo.ExtFunc func = QsMgr.getQs(ctx).getExtFunc();
        if (func == null) {
            return localOcrQsIds.contains(QsMgr.getQsIdStripped(ctx));
        } else {
            return func.idOcr;
        }
    }

    public boolean isCardLocalOcrEnabled(Context ctx) {
        BrokerInfo.ExtFunc func = QsMgr.getQs(ctx).getExtFunc();
        if (func == null) {
            return cardLocalOcrQsIds.contains(QsMgr.getQsIdStripped(ctx));
        } else {
            return func.bankOcr;
        }
    }

    /**
     * Without ExtFunc this is always false; no config set is used here.
     */
    public boolean isNewVersionShown(Context ctx) {
        BrokerInfo.ExtFunc func = QsMgr.getQs(ctx).getExtFunc();
        return func != null && func.ocrCameraQuality;
    }

    public boolean isOcrCheckEnabled(Context ctx) {
        BrokerInfo.ExtFunc func = QsMgr.getQs(ctx).getExtFunc();
        return func != null && func.ocrAlbumQuality;
    }

    /**
     * One device model always returns false. Otherwise the flag comes from ExtFunc.voiceCheck or
     * the speech id set. It stays true only when the native noise suppression class can be loaded,
     * so a build without that library turns the feature off.
     */
    public boolean isNoiseSuppressEnabled(Context ctx) {
        if (Build.MODEL.equals("HTC 802d")) {
            return false;
        }
        boolean noiseSuppressEnabled;
        BrokerInfo.ExtFunc func = QsMgr.getQs(ctx).getExtFunc();
        if (func == null) {
            noiseSuppressEnabled = speechRecognQsIds.contains(QsMgr.getQsIdStripped(ctx));
        } else {
            noiseSuppressEnabled = func.voiceCheck;
        }

        try {
            if (noiseSuppressEnabled) {
                Class.forName("com.zenvivo.recognize.library.jni.NativeNoiseSup");
            }
        } catch (ClassNotFoundException e) {
            noiseSuppressEnabled = false;
        }


        return noiseSuppressEnabled;
    }

    public boolean isFaceDetectionEnabled(Context ctx) {
        BrokerInfo.ExtFunc func = QsMgr.getQs(ctx).getExtFunc();
        if (func == null) {
            return faceDetectionQsIds.contains(QsMgr.getQsIdStripped(ctx));
        } else {
            return func.faceCheck;
        }
    }

    /**
     * Uses only ExtFunc.logRecord; without ExtFunc the result is false.
     */
    public boolean isEclipsingOcrEnabled(Context context) {
        BrokerInfo.ExtFunc func = QsMgr.getQs(context).getExtFunc();
        return func != null && func.logRecord;
    }

    public boolean isWebrtcEnabled(Context ctx) {

        BrokerInfo.ExtFunc func = QsMgr.getQs(ctx).getExtFunc();
        if (func == null) {
            return webrtcQsIds.contains(QsMgr.getQsIdStripped(ctx));
        } else {
            return func.webrtc;
        }
    }

    public void clearSpeechRecognEnabled(Context ctx) {
        // Affects only brokers without ExtFunc. A later config reply refills the set and so
        // re-enables the broker.
        speechRecognQsIds.remove(QsMgr.getQsIdStripped(ctx));
    }

    /**
     * Returns 0.4 when enabled and 0.8 otherwise, and logs the chosen value.
     */
    public float getReflectThreshold(boolean enable) {
        if (enable) {
            float STRICT_THRESHOLD = 0.4f;
            KaiHuLogger.debug("KaihuManager", "反光阈值：" + STRICT_THRESHOLD);
            return STRICT_THRESHOLD;
        } else {
            float LOOSE_THRESHOLD = 0.8f;
            KaiHuLogger.debug("KaihuManager", "反光阈值：" + LOOSE_THRESHOLD);
            return LOOSE_THRESHOLD;
        }
    }

    /**
     * When enabled, returns 550 for front and 400 for rear, as the log labels name them. When
     * disabled, it returns 0 whatever the value of front.
     */
    public int getQualityThreshold(boolean enable, boolean front) {
        if (enable) {
            if (front) {
                int STRICT_THRESHOLD = 550;
                KaiHuLogger.debug("KaihuManager", "前置质量阈值：" + STRICT_THRESHOLD);
                return STRICT_THRESHOLD;
            } else {
                int LOOSE_THRESHOLD = 400;
                KaiHuLogger.debug("KaihuManager", "后置质量阈值：" + LOOSE_THRESHOLD);
                return LOOSE_THRESHOLD;
            }
        } else {
            int QUALITY_CHECK_CLOSED = 0;
            KaiHuLogger.debug("KaihuManager", "关闭质量阈值：" + QUALITY_CHECK_CLOSED);
            return QUALITY_CHECK_CLOSED;
        }
    }
}
