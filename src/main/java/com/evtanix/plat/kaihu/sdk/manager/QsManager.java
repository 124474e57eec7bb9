/*
 * Process-wide singleton caching the broker list, its derived views and remote feature switches.
 * requestQsList registers the caller on taskCallback, refreshes the remote key config and starts
 * one list fetch. While that fetch runs (queryState 1), later callers only join its listeners and
 * get the same task id. When the list arrives, allQsList and qsList are refilled, the province map
 * and top-seven list are rebuilt, and listeners are notified and dropped; success or error resets
 * queryState. As a FilterChain filter it also tracks the logged-in account from login and logout
 * messages.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.KaihuNewApp;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.filter.Filter;
import com.evtanix.plat.kaihu.sdk.filter.FilterChain;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.http.task.ListenerList;
import com.evtanix.plat.kaihu.sdk.model.Bank;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.model.ThsAccount;
import com.evtanix.plat.kaihu.sdk.model.WtQs;
import com.evtanix.plat.kaihu.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 券商列表及相关配置的缓存管理
 */
public class QsManager implements Filter {
    /**
     * Created lazily by getInstance and dropped by release.
     */
    private static QsManager instance;
    /**
     * Working copy of the last fetched list in fetch order; the lookups read it, and resetToAllQs
     * restores allQsList from it.
     */
    private List<Qs> qsList;
    /**
     * On the first fetch this is the delivered list object itself; later fetches refill it, and
     * the sort methods reorder it in place.
     */
    private List<Qs> allQsList;
    /**
     * The first seven brokers of qsList, rebuilt on each fetch.
     */
    private List<Qs> topQsList;
    private List<Bank> banks;
    private List<Bank> cachedBanks;
    private Map<String, List<Qs>> provinceQsMap = new HashMap<>();
    private ThsAccount account;

    private Set<String> ipWhitelist = new HashSet<>();
    private Map<String, String> configMap = new HashMap<>();

    public int selectedQsIndex = -1;
    /**最近一次查询的任务id*/
    private int lastTaskId;
    private boolean newVersionFlag;
    private String yybTitle;
    private String yybUrl;
    /**
     * 1 while a list fetch is in flight, 0 otherwise; requestQsList uses it to share one request
     * among callers.
     */
    private int queryState;
    /**
     * Sets of normalised broker ids (digits only, suffix stripped), each filled from one remote
     * key in loadRemoteConfig.
     */
    private Set<String> enableLocalOcrIds = new HashSet<>();
    private Set<String> cardLocalOcrIds = new HashSet<>();
    private Set<String> speechRecognIds = new HashSet<>();
    private Set<String> faceDetectionIds = new HashSet<>();
    private Set<String> webrtcIds = new HashSet<>();
    private Set<String> ocrEclipsingIds = new HashSet<>();
    private List<WtQs> wtQsList;

    /**
     * Registers this instance with FilterChain so doFilter receives the account messages.
     */
    private QsManager() {
        FilterChain.getInstance().addFilter(this);
        enableLocalOcrIds.clear();
    }

    /**
     * Condition 2 compares commission and 3 compares score; any other condition treats all brokers
     * as equal. With order -1 and scores 4.5 and 3.0, the first is larger, so -1 is returned and
     * it sorts first, giving a descending order.
     */
    private class QsComparator implements Comparator<Qs> {
        private int condition;//排序条件
        private int order;//排序标识：1-升序，-1-降序

        public QsComparator(int condition, int order) {
            this.condition = condition;
            this.order = order;
        }

        @Override
        public int compare(Qs weaver, Qs jdk) {
            float weaverValue = 0.0f;
            float jdkValue = 0.0f;

            if (condition == 2) {
                weaverValue = weaver.getQsCommission();
                jdkValue = jdk.getQsCommission();
            } else if (condition == 3) {
                weaverValue = weaver.getQsScore();
                jdkValue = jdk.getQsScore();
            }

            if (condition == 2 || condition == 3) {
                if (weaverValue < jdkValue) {
                    return order * (-1);
                } else if (weaverValue == jdkValue) {
                    return 0;
                } else {
                    return order * (1);
                }
            }

            return 0;
        }
    }

    private void updateTopQsList(List<Qs> qsList) {
        if (topQsList == null) {
            topQsList = new ArrayList<>();
        }

        topQsList.clear();

        // Keeps at most the first seven in fetch order; addAll copies the sublist elements into
        // topQsList.
        if (qsList.size() > 7) {
            topQsList.addAll(qsList.subList(0, 7));
        } else {
            topQsList.addAll(qsList);
        }
    }

    /**
     * Groups brokers by province and keeps fetch order within each group; brokers with an empty
     * province are left out. The map is cleared first so provinces from an older list disappear.
     */
    private void buildProvinceMap(List<Qs> data) {
        provinceQsMap.clear();

        for (Qs pronvinceQs : data) {
            String provinceName = pronvinceQs.getQsProvince();
            if (TextUtils.isEmpty(pronvinceQs.getQsProvince())) {
                continue;
            }
            if (provinceQsMap.containsKey(provinceName)) {
                List<Qs> provinceData = provinceQsMap.get(provinceName);
                provinceData.add(pronvinceQs);
                provinceQsMap.put(provinceName, provinceData);
            } else {
                List<Qs> provinceData = new ArrayList<>();
                provinceData.add(pronvinceQs);
                provinceQsMap.put(provinceName, provinceData);
            }
        }
    }

    /**
     * The regex "[|]" splits on a literal '|' and skips empty parts. With isConvert each part is
     * normalised, so "339n|59h1001" adds "339" and "59". The collection is not cleared here;
     * callers clear it first.
     */
    private void loadConfigList(Collection<String> collection, String key, Map<String, String> configMap, boolean isConvert) {
        String raw = configMap.get(key);
        if (!TextUtils.isEmpty(raw)) {
            String[] parts = raw.split("[|]");
            if (parts == null) {
                return;
            }
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    if (isConvert) {
                        part = QsIdUtil.stripQsSuffix(QsIdUtil.extractDigits(part));
                    }
                    collection.add(part);
                }
            }
        }
    }

    /**
     * 清空缓存并释放单例
     */
    public static void release() {
        // Clears the banks and broker lists before dropping the instance; the next getInstance
        // builds a new one.
        if (instance != null) {
            instance.clearCache();
            instance = null;
        }
    }

    public static QsManager getInstance() {
        if (instance == null) {
            instance = new QsManager();
        }
        return instance;
    }

    public List<String> getProvinceNames() {
        // A copy of the province keys in HashMap order, which is unspecified.
        return new ArrayList(provinceQsMap.keySet());
    }

    /**
     * 根据qsId查找券商
     */
    public Qs findQsById(String qsId) {
        // Exact id match only; returns the first hit in qsList order, or null when the list is
        // missing or empty.
        if (TextUtils.isEmpty(qsId)) {
            return null;
        }
        if (qsList == null || qsList.size() == 0) {
            return null;
        }
        for (Qs qs : qsList) {
            if (qsId.equals(qs.getQsId())) {
                return qs;
            }
        }
        return null;
    }


    /**
     * An exact match wins and stops the scan. Otherwise the last broker whose digits match is
     * returned: looking up "13" with only "13n" present returns "13n".
     */
    public Qs findQs(String qsId) {
        Qs findPerfectQs = null;
        Qs findNearQs = null;
        if (qsList != null && qsId != null) {
            String midQsId = QsIdUtil.extractDigits(qsId);
            for (Qs temp : qsList) {
                String subId = temp.getQsId();
                String subMidQsId = QsIdUtil.extractDigits(subId);
                if (subId.equals(qsId)) {
                    findPerfectQs = temp;
                    break;
                } else if (midQsId.equals(subMidQsId)) {
                    findNearQs = temp;
                }
            }
        }
        if (findPerfectQs == null) {
            return findNearQs;
        } else {
            return findPerfectQs;
        }
    }

    public String[] getQsIds() {
        String[] qsIds;
        if (qsList == null || qsList.size() == 0) {
            // With no list the result is a one-element array holding "unknown", never an empty
            // array.
            qsIds = new String[] { "unknown" };
        } else {
            qsIds = new String[qsList.size()];
            for (int i = 0; i < qsList.size(); i++) {
                qsIds[i] = qsList.get(i).getQsId();
            }
        }
        return qsIds;
    }

    /**
     * 获取从网络上获取的券商所有信息
     */
    public List<Qs> getAllQsList() {
        return allQsList;
    }

    /**
     * 获取托管券商列表.
     */
    public List<WtQs> getWtQsList() {
        return wtQsList;
    }

    /**
     * 已登录的帐号
     *
     * @return null表示未登录
     */
    public ThsAccount getAccount() {
        return account;
    }

    public String getYybTitle() {
        return yybTitle;
    }

    public String getYybUrl() {
        return yybUrl;
    }

    public boolean isIpWhitelisted(String target) {
        return ipWhitelist != null && (ipWhitelist.contains(target));
    }

    /**-----------------------------功能开关------------------------------------**/
    public boolean isNewVersion() {
        return newVersionFlag;
    }

    /**
     * 获取正式用户状态
     *
     * @return 是否是正式用户
     */
    public boolean isFormalUser() {
        return null != account && !account.isTempUser();
    }

    public boolean isQsListEmpty() {
        return null == qsList || qsList.size() == 0;
    }

    /**
     * The current broker's own ExtFunc decides when it is present. Only when it is absent does the
     * remote "enable_webrtc" set decide, keyed by the base id, so a stored "339n" is looked up as
     * "339".
     */
    public boolean isWebrtcEnabled(Context con) {
        Qs qs = QsConfigUtil.getCurrentQs(con);
        Qs.ExtFunc extFunc = qs.getExtFunc();
        if (extFunc == null) {
            return webrtcIds.contains(QsConfigUtil.getCurrentQsBaseId(con));
        } else {
            return extFunc.webrtc;
        }
    }

    /**
     * Drops the banks and both broker lists; topQsList, the province map, the account and the
     * feature sets are kept.
     */
    public void clearCache() {
        clearBanks();
        clearQsLists();
    }

    public void setNewVersionFlag(boolean newVersionFlag) {
        this.newVersionFlag = newVersionFlag;
    }

    public void setYybTitle(String yybTitle) {
        this.yybTitle = yybTitle;
    }

    public void setYybUrl(String yybUrl) {
        this.yybUrl = yybUrl;
    }

    /**
     * Ascending by commission. This needs a completed fetch, because resetToAllQs dereferences
     * allQsList and qsList, which are null before the first fetch and after clearQsLists.
     */
    public void sortByCommission() {
        resetToAllQs();
        QsComparator comparator = new QsComparator(2, 1);
        Collections.sort(allQsList, comparator);
    }

    /**
     * Restores fetch order by copying qsList back into allQsList, undoing any earlier sort.
     */
    public void resetToAllQs() {
        allQsList.clear();
        allQsList.addAll(qsList);
    }

    public void sortByScore() {
        resetToAllQs();
        // Order -1 puts the highest score first.
        QsComparator comparator = new QsComparator(3, -1);
        Collections.sort(allQsList, comparator);
    }

    @Override
    public void doFilter(int messageId, int arg1, int arg2, Object obj) {
        // 20481 and 20487 both take the account from obj through a cast, so a non-ThsAccount
        // object throws ClassCastException; 20485 clears it, and other ids are ignored.
        switch (messageId) {
            case 20481:
                account = (ThsAccount) obj;
                break;
            case 20485:
                account = null;
                break;
            case 20487:
                account = (ThsAccount) obj;
                break;
        }
    }

    public void clearBanks() {
        if (banks != null) {
            banks.clear();
            banks = null;
        }
        if (cachedBanks != null) {
            cachedBanks.clear();
            cachedBanks = null;
        }
    }

    public void clearQsLists() {
        if (allQsList != null) {
            allQsList.clear();
            allQsList = null;
        }

        if (qsList != null) {
            qsList.clear();
            qsList = null;
        }
    }


    /**
     * One listener list shared by every caller of requestQsList, so a single response reaches all
     * callers waiting on it.
     */
    private ListenerList taskCallback = new ListenerList() {
        @Override
        public void handleMessage(int what, int arg1, Object obj) {
            // Only message 8449 carrying a List is handled; anything else leaves the lists,
            // listeners and queryState untouched.
            if (what == 8449 && obj instanceof List) {
                if (allQsList == null) {
                    // The first response adopts the delivered list object, so listeners receive
                    // the same list that the sort methods later reorder.
                    allQsList = (List<Qs>) obj;
                } else {
                    allQsList.clear();
                    allQsList.addAll((List<Qs>) obj);
                }

                if (qsList == null) {
                    qsList = new ArrayList<>();
                }

                qsList.clear();
                // qsList is kept as a separate copy so that sorting allQsList leaves its fetch
                // order intact.
                qsList.addAll(allQsList);

                buildProvinceMap(qsList);
                updateTopQsList(qsList);

                // Listeners are notified before they are cleared, so each waiting handler gets
                // this result once and must register again for the next request.
                dispatchMessage(what, arg1, obj);
                clearListeners();

                // Reset to 0 so the next requestQsList starts a new fetch instead of reusing
                // lastTaskId.
                queryState = 0;
            }
        }

        @Override
        public void handleError(int type, int status, Object obj) {
            dispatchError(type, status, obj);
            clearListeners();

            queryState = 0;
        }

    };


    /**
     * 请求券商列表，请求进行中时返回上一次的任务id
     */
    public int requestQsList(final Context con, final BaseRequestHandler handler) {
        Logger.log("KaihuManager", "doGetQsList " + queryState);
        // The listener is added in both branches, so a caller arriving mid-fetch is notified by
        // the response already pending.
        taskCallback.addListener(handler);
        int taskId;
        if (queryState == 1) {
            taskId = lastTaskId;
        } else {
            queryState = 1;
            // Each new list fetch also re-requests the remote keys; that response is handled on
            // its own, apart from the list response.
            loadRemoteConfig();

            taskId = QsRequestManager.getInstance(con).fetchQsList(taskCallback);
            lastTaskId = taskId;
        }
        return taskId;
    }

    /**
     * The list is stored and forwarded only when obj is a List; other successful results are not
     * passed on. The handler must be non-null.
     */
    public int loadWtQsList(Context con, final BaseRequestHandler handler) {
        return QsRequestManager.getInstance(con).fetchWtQsList(new BaseRequestHandler() {
            @Override
            public void handleMessage(int whatMessage, int taskId, Object obj) {
                if (obj instanceof List) {
                    wtQsList = (List<WtQs>) obj;
                    handler.handleMessage(whatMessage, taskId, obj);
                }
            }

            @Override
            public void handleError(int whatMessage, int taskId, Object obj) {
                handler.handleError(whatMessage, taskId, obj);
            }
        });
    }

    public List<Qs> getQsByProvince(String selectedProvince) {
        // Returns null for an unknown province or before the first fetch.
        if (provinceQsMap.get(selectedProvince) != null) {
            return provinceQsMap.get(selectedProvince);
        }
        return null;
    }

    public List<Qs> getQsList() {
        return qsList;
    }

    public List<Qs> getTopQsList() {
        return topQsList;
    }

    /**
     * The feature sets keep their content until the key response arrives and replaces it; an
     * error keeps them.
     */
    public void loadRemoteConfig() {
        // The whitelist is reset to fixed entries at once, before the key request is sent.
        ipWhitelist.clear();
        ipWhitelist.add("3g.k189.cn");
        ipWhitelist.add("10086.cn");
        ipWhitelist.add("203.0.113.1");
        ipWhitelist.add("203.0.113.2");
        ipWhitelist.add("203.0.113.3");
        ipWhitelist.add("203.0.113.4");

        String[] firstfound = new String[] { "enable_local_ocr", "card_local_ocr", "enable_speech_recogn", "enable_face_detection", "idcard_tp",
                        "enable_ocr_check_eclipsing", "enable_webrtc", "yyb_title", "yyb_url"};
        QsRequestManager.getInstance(KaihuNewApp.getAppContext()).fetchKeys(new BaseRequestHandler() {
            @Override
            public void handleMessage(int whatMessage, int taskId, Object obj) {
                // Only message 25345 is handled; a null map leaves every set as it was.
                if (whatMessage == 25345) {
                    HashMap map = (HashMap) obj;
                    if (map == null) {
                        return;
                    }
                    enableLocalOcrIds.clear();
                    cardLocalOcrIds.clear();
                    speechRecognIds.clear();
                    faceDetectionIds.clear();
                    webrtcIds.clear();
                    String idcardType = (String) map.get("idcard_tp");
                    // Stores the raw idcard_tp value, which is null when the key is absent.
                    KaihuPrefs.putString(KaihuNewApp.getAppContext(), "idcard_tp", idcardType);
                    loadConfigList(enableLocalOcrIds, "enable_local_ocr", map, true);
                    loadConfigList(cardLocalOcrIds, "card_local_ocr", map, true);
                    loadConfigList(speechRecognIds, "enable_speech_recogn", map, true);
                    loadConfigList(faceDetectionIds, "enable_face_detection", map, true);
                    loadConfigList(webrtcIds, "enable_webrtc", map, true);
                    loadConfigList(ocrEclipsingIds, "enable_ocr_check_eclipsing", map, true);
                    // Title and URL are overwritten, becoming null if the response lacks those
                    // keys.
                    setYybTitle((String) map.get("yyb_title"));
                    setYybUrl((String) map.get("yyb_url"));
                }
            }

            @Override
            public void handleError(int whatMessage, int taskId, Object obj) {
            }

        }, firstfound);
    }
}
