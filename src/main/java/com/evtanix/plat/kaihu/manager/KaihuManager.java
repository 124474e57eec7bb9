package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import lib.common.base.event.EventCenter;
import lib.common.base.event.DataFilter;
import app.download.task.HandlerList;
import app.download.task.MessageHandler;
import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.model.Bank;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.model.ThsAccount;
import com.evtanix.plat.kaihu.sdk.model.WtQs;
import com.evtanix.plat.kaihu.util.Logger2;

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
 * Singleton cache for the broker list, bank list, current account and per-broker feature switches.
 * It registers with EventCenter in its constructor, so doFilter tracks the account, and release
 * unregisters it. requestQsList asks for config keys (initWhitelist), refreshes the outbound IP if
 * it is more than three minutes old, and then queries brokers by the last known location or after
 * a fresh lookup through QsLocationCallback. Every caller's handler is added to the shared
 * responseListener. The feature checks use the broker's ExtFunc when present and otherwise fall
 * back to id sets that splitPipeInto fills. The sort methods rebuild qsList from allQs before
 * sorting.
 */
public class KaihuManager implements DataFilter {

    private static KaihuManager instance;
    private String provinceName;
    private String cityName;
    private boolean ready;
    private Map<String, String> paramMap;
    private ThsAccount account;
    /**
     * key - province name
     */
    private Map<String, List<Qs>> qsByProvince;
    /**
     * Display list that the sort methods rebuild from allQs. clearQsLists sets it to null, so
     * resetQsList and both sorts need qsList and allQs set first.
     */
    List<Qs> qsList;
    List<Qs> allQs;
    private List<Qs> topQs;
    private List<WtQs> wtQsList;
    private List<Bank> bankCache;
    private List<Bank> banks;
    /**
     * Host set queried by isInWhitelist. initWhitelist clears it and refills it with the same
     * fixed entries on every call.
     */
    private Set<String> blockedHosts;
    /**
     * These id sets are consulted only when the current broker has no ExtFunc. They are matched
     * against QsManager.getCleanQsId.
     */
    Set<String> idOcrSet;
    Set<String> bankOcrSet;
    Set<String> voiceCheckSet;
    Set<String> faceCheckSet;
    Set<String> webrtcSet;
    Set<String> ocrPopSet;
    /**
     * Set to 1 by requestQsList while a query is in progress. Further calls then only add their
     * handler and return the stored qsResultCode.
     */
    int qsRequestState;
    int qsResultCode;
    public int selectedIndex = -1;
    /**
     * Shared HandlerList that collects every requestQsList caller's handler. It is passed to
     * queryQsByLocation both here and from QsLocationCallback.
     */
    HandlerList responseListener;

    private KaihuManager() {
        qsByProvince = new HashMap<String, List<Qs>>();
        blockedHosts = new HashSet<String>();
        idOcrSet = new HashSet<String>();
        bankOcrSet = new HashSet<String>();
        voiceCheckSet = new HashSet<String>();
        faceCheckSet = new HashSet<String>();
        webrtcSet = new HashSet<String>();
        ocrPopSet = new HashSet<String>();
        paramMap = new HashMap<String, String>();
        responseListener = new HomeDataCallback(this);
        // Registration makes doFilter receive events. release is the matching unregister.
        EventCenter.getInstance().register(this);
        idOcrSet.clear();
    }

    /**
     * 如果过期，就重新取
     */
    private void refreshOutIpIfStale() {
        Context context = KaihuApp.getAppContext();
        long savedTime = AppPrefs.getLong(context, "out_ip_time", 0L);
        long currTime = System.currentTimeMillis();
        // The limit is 3 * 60 * 1000 = 180000 ms. The saved time defaults to 0, so with no stored
        // value the difference is the whole current time and a fetch always happens.
        if (currTime - savedTime > 3 * 60 * 1000) {
            fetchOutIp();
        }
    }

    @Override
    public void doFilter(int eventId, int arg1, int arg2, Object data) {
        // The first two event ids replace the account with the event data, which must then be a
        // ThsAccount or the cast throws. The third id drops the account.
        switch (eventId) {
            case 20481:
            case 20487:
                account = (ThsAccount) data;
                break;
            case 20485:
                account = null;
                break;
            default:
                break;
        }
    }

    public List<String> getProvinceNames() {
        List<String> names = new ArrayList<String>();
        names.addAll(qsByProvince.keySet());
        return names;
    }

    /**
     * Never returns an empty array. With no brokers the result is the single entry "unknown".
     */
    public String[] getQsIds() {
        String[] ids;
        if (allQs == null || allQs.size() == 0) {
            ids = new String[1];
            ids[0] = "unknown";
            return ids;
        } else {
            ids = new String[allQs.size()];
            for (int i = 0; i < allQs.size(); i++) {
                ids[i] = allQs.get(i).getQsId();
            }
            return ids;
        }
    }

    public List<Qs> getQsList() {
        return qsList;
    }

    public ThsAccount getAccount() {
        return account;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 是否有正式用户
     */
    public boolean hasFormalAccount() {
        return account != null && !account.isTempUser();
    }

    public boolean isQsEmpty() {
        return allQs == null || allQs.size() == 0;
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        clearBanks();
        clearQsLists();
    }

    /**
     * 按佣金排序 由低到高
     */
    public void sortByCommission() {
        // Sorts ascending by commission, e.g. commissions 0.3 and 0.25 end up with 0.25 first.
        resetQsList();
        QsComparator qsComparator = new QsComparator(
                QsComparator.COMMISSION_SORT, QsComparator.ASC);
        Collections.sort(qsList, qsComparator);
    }

    /**
     * 设置qsList等于allQs
     */
    public void resetQsList() {
        // Copies allQs back in order, undoing any earlier sort before a new one is applied.
        qsList.clear();
        qsList.addAll(allQs);
    }

    /**
     * 按照评分排序 由高到低
     */
    public void sortByScore() {
        resetQsList();
        QsComparator qsComparator = new QsComparator(
                QsComparator.SCORE_SORT, QsComparator.DESC);
        Collections.sort(qsList, qsComparator);
    }

    public static KaihuManager getInstance() {
        if (instance == null) {
            instance = new KaihuManager();
        }
        return instance;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    /**
     * QsManager.getQs must return a broker here. A null ExtFunc falls back to the webrtc id set,
     * otherwise its webrtc flag decides.
     */
    public boolean isWebrtcEnabled(Context ctx) {
        Qs info = QsManager.getQs(ctx);
        Qs.ExtFunc extFunc = info.getExtFunc();
        if (extFunc == null) {
            return webrtcSet.contains(QsManager.getCleanQsId(ctx));
        }
        return extFunc.webrtc;
    }

    public void initWhitelist() {
        // The id sets are cleared when the config response arrives, so entries from an earlier
        // response do not survive it and an error keeps them. ocrPopSet is not cleared.
        blockedHosts.clear();
        blockedHosts.add("3g.k189.cn");
        blockedHosts.add("10086.cn");
        blockedHosts.add("114.247.28.96");
        blockedHosts.add("124.160.194.11");
        blockedHosts.add("122.229.8.47");
        blockedHosts.add("124.90.34.170");

        Context context = KaihuApp.getAppContext();
        // The reply goes to ConfigMessageHandler, which receives this manager.
        String[] keys = new String[]{"enable_local_ocr", "card_local_ocr",
                "enable_speech_recogn", "enable_face_detection",
                "idcard_tp", "enable_ocr_check_eclipsing", "enable_webrtc", "yyb_title", "yyb_url"};
        SessionManager.getInstance(context).requestKvps(
                new ConfigMessageHandler(KaihuManager.this), keys);
    }

    public void fetchOutIp() {
        Context context = KaihuApp.getAppContext();
        SessionManager.getInstance(context).requestOutIp(
                new OutIpHandler(KaihuManager.this));
    }

    public boolean isFaceCheck(Context ctx) {
        Qs info = QsManager.getQs(ctx);
        Qs.ExtFunc extFunc = info.getExtFunc();
        if (extFunc == null) {
            return faceCheckSet.contains(QsManager.getCleanQsId(ctx));
        }
        return extFunc.face_check;
    }

    public boolean isInWhitelist(String host) {
        return blockedHosts != null && blockedHosts.contains(host);
    }

    public boolean isVoiceCheck(Context ctx) {
        // This device model is always excluded, whatever the broker settings.
        if (Build.MODEL.equals("HTC 802d")) {
            return false;
        }
        boolean ok;
        Qs info = QsManager.getQs(ctx);
        Qs.ExtFunc extFunc = info.getExtFunc();
        if (extFunc == null) {
            ok = voiceCheckSet.contains(QsManager.getCleanQsId(ctx));
        } else {
            ok = extFunc.vocie_check;
        }
        if (ok) {
            // Even when enabled, the voice check is turned off if this recognition class cannot be
            // loaded.
            try {
                Class.forName("com.zenvivo.recognize.library.jni.NativeNoiseSup");
            } catch (ClassNotFoundException e) {
                ok = false;
            }
        }
        return ok;
    }

    public boolean isOcrPop(Context ctx) {
        Qs info = QsManager.getQs(ctx);
        Qs.ExtFunc extFunc = info.getExtFunc();
        if (extFunc == null) {
            return ocrPopSet.contains(QsManager.getCleanQsId(ctx));
        }
        return extFunc.ocr_pop;
    }

    public boolean isIdOcr(Context ctx) {
        Qs info = QsManager.getQs(ctx);
        Qs.ExtFunc extFunc = info.getExtFunc();
        if (extFunc == null) {
            return idOcrSet.contains(QsManager.getCleanQsId(ctx));
        }
        return extFunc.id_ocr;
    }

    /**
     * Splits the value on a literal '|' (written [|] because a bare | is regex alternation) and
     * skips empty pieces. For example, "101||202" adds "101" and "202". With clean set, each piece
     * first passes through QsChecker.stripNonDigits and then stripVersionSuffix.
     */
    final void splitPipeInto(Collection<String> coll, String key,
                             Map<String, String> params, boolean clean) {
        String value = params.get(key);
        if (!TextUtils.isEmpty(value)) {
            String[] codes = value.split("[|]");
            if (codes == null) {
                return;
            }
            for (String code : codes) {
                if (!TextUtils.isEmpty(code)) {
                    if (clean) {
                        code = QsChecker.stripNonDigits(code);
                        code = QsChecker.stripVersionSuffix(code);
                    }
                    coll.add(code);
                }
            }
        }
    }

    public List<Qs> getTopQs() {
        return this.topQs;
    }

    public void removeVoiceCheck(Context ctx) {
        voiceCheckSet.remove(QsManager.getCleanQsId(ctx));
    }

    /**
     * An exact id match wins and ends the loop. Failing that, the result is the last entry whose
     * digits-only id equals the digits-only query. Null allQs or a null query gives null.
     */
    public Qs findQsLoose(String qsId) {
        Qs result = null;
        Qs bak = null;
        if (allQs != null && qsId != null) {
            String id = QsChecker.stripNonDigits(qsId);
            for (Qs qs : allQs) {
                String entryId = qs.getQsId();
                String entryDigits = QsChecker.stripNonDigits(entryId);
                if (entryId.equals(qsId)) {
                    result = qs;
                    break;
                } else if (id.equals(entryDigits)) {
                    bak = qs;
                }
            }
        }
        if (result == null) {
            result = bak;
        }
        return result;
    }

    /**
     * Requires an exact, case-sensitive id match. Empty input or an empty list gives null.
     */
    public Qs findQsExact(String qsId) {
        if (!TextUtils.isEmpty(qsId) && allQs != null && allQs.size() != 0) {
            for (Qs qs : allQs) {
                if (qsId.equals(qs.getQsId())) {
                    return qs;
                }
            }
        }
        return null;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void clearQsLists() {
        if (qsList != null) {
            qsList.clear();
            qsList = null;
        }
        if (allQs != null) {
            allQs.clear();
            allQs = null;
        }
    }

    public List<Qs> getAllQs() {
        return allQs;
    }

    /**
     * The first bank with a matching number decides: it counts as bound unless its bound way is
     * "0". Null banks and banks with empty numbers are skipped, and an unknown number gives false.
     */
    public boolean isBankBound(String bankNo) {
        if (banks != null) {
            for (Bank bank : banks) {
                if (bank == null) {
                    continue;
                }
                String bno = bank.getBankNo();
                if (TextUtils.isEmpty(bno)) {
                    continue;
                }
                if (bno.equals(bankNo)) {
                    String state = bank.getBoundWay();
                    return !state.equals("0");
                }
            }
        }
        return false;
    }

    /**
     * Clears the caches and unregisters from events so the next getInstance builds a fresh
     * manager.
     */
    public static void release() {
        if (instance != null) {
            instance.clearCache();
            EventCenter.getInstance().unregister(instance);
            instance = null;
        }
    }

    public boolean isBankOcr(Context ctx) {
        Qs info = QsManager.getQs(ctx);
        Qs.ExtFunc extFunc = info.getExtFunc();
        if (extFunc == null) {
            return bankOcrSet.contains(QsManager.getCleanQsId(ctx));
        }
        return extFunc.bank_ocr;
    }

    /**
     * Uses the same matching as isBankBound. When no bank matches, it returns the fixed "in
     * process" text "受理中".
     */
    public String getBankName(String bankNo) {
        if (banks != null) {
            for (Bank bank : banks) {
                if (bank == null) {
                    continue;
                }
                String bno = bank.getBankNo();
                if (TextUtils.isEmpty(bno)) {
                    continue;
                }
                if (bno.equals(bankNo)) {
                    return bank.getLocalBankName();
                }
            }
        }
        return "受理中";
    }

    /**
     * Keeps at most the first 7 entries, e.g. a list of 10 keeps indexes 0 to 6. The same list
     * object is reused across calls.
     */
    void setTopQs(List<Qs> qsInfoList) {
        if (topQs == null) {
            topQs = new ArrayList<Qs>();
        }
        topQs.clear();
        if (qsInfoList.size() > 7) {
            topQs.addAll(qsInfoList.subList(0, 7));
        } else {
            topQs.addAll(qsInfoList);
        }
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Rebuilds the map from scratch, skipping brokers without a province. Each province's list
     * keeps the input order.
     */
    void groupByProvince(List<Qs> qsList) {
        qsByProvince.clear();
        for (Qs qs : qsList) {
            String province = qs.getQsProvince();
            if (TextUtils.isEmpty(qs.getQsProvince())) {
                continue;
            }
            if (qsByProvince.containsKey(province)) {
                List<Qs> qsList1 = qsByProvince.get(province);
                qsList1.add(qs);
                qsByProvince.put(province, qsList1);

            } else {
                List<Qs> qsList1 = new ArrayList<Qs>();
                qsList1.add(qs);
                qsByProvince.put(province, qsList1);
            }
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void clearBanks() {
        if (banks != null) {
            banks.clear();
            banks = null;
        }
        if (bankCache != null) {
            bankCache.clear();
            bankCache = null;
        }
    }

    /**
     * The handler is added before the in-flight check, so callers that arrive while a query is
     * running still get the response.
     */
    public int requestQsList(Context context, MessageHandler handler) {
        Logger2.debug("KaihuManager", "doGetQsList " + qsRequestState);
        responseListener.addHandler(handler);
        if (qsRequestState == 1) {
            return qsResultCode;
        }
        qsRequestState = 1;
        initWhitelist();
        refreshOutIpIfStale();
        LocateManager locateManager = LocateManager.getInstance();
        Location location = locateManager.getLastLocation();
        // With no last location a lookup starts. locate may call back synchronously (for example
        // when locating is disabled or a stored location is used), which sets qsResultCode before
        // the return. Otherwise the earlier code is returned.
        if (location == null) {
            LocateManager.LocationCallback callback = new QsLocationCallback(
                    KaihuManager.this, context);
            locateManager.locate(context, callback);
        } else {
            qsResultCode = SessionManager.getInstance(context).queryQsByLocation(
                    responseListener, location);
        }
        return qsResultCode;
    }

    /**
     * 获取托管券商列表.
     */
    public List<WtQs> getWtQsList() {
        return wtQsList;
    }

    /**
     * Caches and forwards only results that are a List. Other successful results reach neither the
     * cache nor the caller, while errors are always forwarded.
     */
    public int loadWtQsList(Context con, final MessageHandler handler) {
        return SessionManager.getInstance(con).fetchWtQsList(new MessageHandler() {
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

    /**
     * Returns null for a province that has no brokers.
     */
    public List<Qs> getQsByProvince(String key) {
        if (qsByProvince.get(key) != null) {
            return qsByProvince.get(key);
        }
        return null;
    }

    /**
     * direction multiplies the result, so DESC reverses the order. For example, scores 4.5 and 3.0
     * with DESC give 1 * -1 = -1, which puts 4.5 first. Any other sort field makes every pair
     * compare as equal.
     */
    private class QsComparator implements Comparator<Qs> {
        public static final int COMMISSION_SORT = 2;
        public static final int SCORE_SORT = 3;
        public static final int ASC = 1;
        public static final int DESC = -1;
        private int sortField;
        private int direction;

        public QsComparator(int sortField, int direction) {
            this.sortField = sortField;
            this.direction = direction;
        }

        @Override
        public int compare(Qs qsInfo, Qs qsInfo2) {
            if (sortField == COMMISSION_SORT) {
                return commissionCompare(qsInfo, qsInfo2);
            } else if (sortField == SCORE_SORT) {
                return scoreCompare(qsInfo, qsInfo2);
            } else {
                return 0;
            }

        }

        private int commissionCompare(Qs qsInfo, Qs qsInfo2) {
            float com1 = qsInfo.getQsCommission();
            float com2 = qsInfo2.getQsCommission();
            if (com1 < com2) {
                return -1 * direction;
            } else if (com1 == com2) {
                return 0;
            } else {
                return 1 * direction;
            }
        }

        private int scoreCompare(Qs qsInfo, Qs qsInfo2) {
            float com1 = qsInfo.getQsScore();
            float com2 = qsInfo2.getQsScore();
            if (com1 < com2) {
                return -1 * direction;
            } else if (com1 == com2) {
                return 0;
            } else {
                return 1 * direction;
            }
        }
    }
}
