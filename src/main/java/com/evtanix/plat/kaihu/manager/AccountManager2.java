/*
 * Singleton front for the account-opening requests: each public method packs its arguments into a
 * key/value map, builds an AccountTask for a URL tail and hands it to one shared TaskManager whose
 * HTTP client includes EncryptInterceptor. The answer goes back to the TaskWatcher under a message
 * code, for some calls after a converter turns the JSON into a model object. Codes are fixed
 * numbers or the action name's hash cut to 16 bits, so a screen can match a reply to its request
 * by code.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.activity.khstep.PersonalTaxActi;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.model.ArbitrationWay;
import com.evtanix.plat.kaihu.model.EContractWrap;
import com.evtanix.plat.kaihu.model.RevenueInfo;
import com.evtanix.plat.kaihu.net.EncryptInterceptor;
import com.evtanix.plat.kaihu.task.AccountTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.http.client.HttpClientFactory;
import app.net.task.TaskManager;
import app.net.task.TaskWatcher;
import lib.frame.core.request.NetRequest;

/**
 * The account-opening API of the step screens: each call is one action posted to the khapi
 * interface (AccountTask), answered to the given callback (an AccountRequest). Submissions use
 * the step key as action, so the server moves its flow on; the screens read the step it reports.
 * Calls return the task id the screens keep for cancelling.
 */
public class AccountManager2 {
    /**
     * URL tails for the request; every call uses KH_API except checkUpgrade, which uses QS_API.
     */
    static final String KH_API = "khapi/index.php?";
    static final String QS_API = "qsapi/index.php?";

    /**
     * Created on first getInstance and never reset here.
     */
    private static AccountManager2 instance;
    private final Context context;
    private final TaskManager engine;

    private AccountManager2(Context context) {
        // The singleton outlives any screen, so the application context is kept rather than the
        // caller's activity; the caller's context is used only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One TaskManager carries all requests, and EncryptInterceptor is part of its client.
        engine = new TaskManager(HttpClientFactory.createClientWithInterceptors(this.context,
                new EncryptInterceptor(this.context)));
    }

    /**
     * Synchronized so two threads on first use do not build two managers; later calls ignore the
     * context passed.
     */
    public static synchronized AccountManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager2(context);
        }
        return instance;
    }

    /** Posts one action; the answer goes to handler as message type. */
    public int submit(TaskWatcher handler, int type, String urlTail, String action, Map<String, String> params) {
        // The code doubles as what, and no converter is given.
        return submit(handler, type, urlTail, action, params, type, null);
    }

    /** Posts one action; the answer, turned by result into what the screen reads, goes to handler as what. */
    public int submit(TaskWatcher handler, int type, String urlTail, String action, Map<String, String> params,
                      int what, AccountTask.Result result) {
        AccountTask task = new AccountTask(context, engine, type, urlTail, action, params);
        // Result and watcher are set before engine.submit, so an answer that arrives at once still
        // knows where to go and how to be turned.
        task.setResult(what, result);
        task.setWatcher(handler);
        engine.submit(task);
        // This is the id screens keep for cancelling; some callers below drop it and others return
        // it as text.
        return task.getTaskId();
    }

    private int kh(TaskWatcher handler, String action, String... keyValues) {
        Map<String, String> params = new ArrayMap<>();
        // Arguments are read in key/value pairs: a pair whose value is null is left out and an odd
        // trailing key is dropped, so ("token", null) sends an empty map.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        // The code is the action's hashCode cut to 0..65535, the same on every call of one action,
        // so replies to "login" always carry one code.
        return submit(handler, action.hashCode() & 0xffff, KH_API, action, params);
    }

    /** Posts one action whose answer goes out as message what, turned by result. */
    private int kh(TaskWatcher handler, int what, String action, AccountTask.Result result, String... keyValues) {
        Map<String, String> params = new ArrayMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        // One fixed code serves both as the request type and as the message the watcher receives.
        return submit(handler, what, KH_API, action, params, what, result);
    }

    private static String str(Object value) {
        return Analytics.str(value);
    }

    // ---- pages and logs ----

    public void recordPage(TaskWatcher handler, String title) {
        // The task id is dropped; recordPageTitle and showTitle only call this, so all three post
        // the same recordPage action.
        kh(handler, "recordPage", "title", title);
    }

    public void recordPageTitle(TaskWatcher handler, String title) {
        recordPage(handler, title);
    }

    public void showTitle(TaskWatcher handler, String title) {
        recordPage(handler, title);
    }

    public int uploadLog(String token) {
        // With a null watcher nobody is told the answer; only the id comes back.
        return kh(null, "uploadLog", "token", token);
    }

    public int uploadImageLog(String token, String qsId) {
        return kh(null, "uploadImageLog", "token", token, "qsid", qsId);
    }

    public int checkUpgrade(TaskWatcher handler) {
        Map<String, String> params = new ArrayMap<>();
        params.put("key", "gp_sdk_update");
        // The only qsapi call: it asks getKvps for key gp_sdk_update and the converter fills an
        // AppUpgradeInfo from the whole answer, delivered as 26113.
        return submit(handler, 26113, QS_API, "getKvps", params, 26113, json -> {
            AppUpgradeInfo info = new AppUpgradeInfo();
            info.initizlize(context, json);
            return info;
        });
    }

    // ---- account ----

    public int login(TaskWatcher handler, String account, String password) {
        return kh(handler, "login", "account", account, "password", password);
    }

    public int loginByThirdUser(TaskWatcher handler, Object userInfo) {
        return kh(handler, "loginByThirdUser", "user", str(userInfo));
    }

    public int loginByRequest(NetRequest request) {
        // The request brings its own action, params and callback; its code follows the same hash
        // rule as kh, so its replies look like a kh call of that action, though its params are not
        // filtered for nulls.
        return submit(request.getCallback(), request.getAction().hashCode() & 0xffff, KH_API, request.getAction(),
                request.getParams());
    }

    public int logout() {
        return kh(null, "logout");
    }

    public int updateNickname(TaskWatcher handler, String nickname) {
        return kh(handler, "updateNickname", "nickname", nickname);
    }

    public int uploadAvatar(TaskWatcher handler) {
        return kh(handler, "uploadAvatar");
    }

    public int requestPushMessages(TaskWatcher handler, long time, int count, Object note) {
        // Numbers become strings through Analytics.str, as every non-string value in this class
        // does.
        return kh(handler, "getPushMessages", "time", str(time), "count", str(count), "note", str(note));
    }

    // ---- identity and data ----

    public String queryRevenueInfo(TaskWatcher handler) {
        // The converter prefers the answer's "data" object and falls back to the whole answer when
        // there is none; the task id comes back as text, 42 as "42".
        return String.valueOf(kh(handler, 22784, "getRevenue", json -> {
            RevenueInfo info = new RevenueInfo();
            JSONObject data = json.optJSONObject("data");
            info.initizlize(data != null ? data : json);
            return info;
        }));
    }

    public String submitPersonalTax(TaskWatcher handler, PersonalTaxActi.PersonalTaxInfo info) {
        Map<String, String> params = new ArrayMap<>();
        info.fillMap(params);
        // The info object fills the map itself, so unlike kh, null values are not filtered out;
        // the code is the hash of "Revenue".
        return String.valueOf(submit(handler, "Revenue".hashCode() & 0xffff, KH_API, "Revenue", params));
    }

    public int requestArbitrationWays(TaskWatcher handler) {
        return kh(handler, "getArbitrationWays");
    }

    public int submitArbitrationWay(TaskWatcher handler, Object way) {
        return kh(handler, "submitArbitrationWay", "way", str(way));
    }

    // ---- video ----

    /** The recorded video goes up; 10753: uploaded. */
    public int requestSubmit(TaskWatcher handler, Object videoParams) {
        // A null converter leaves the answer as AccountTask hands it; the codes 10753 and 7937
        // tell the upload and the result query apart.
        return kh(handler, 10753, "videoResult", null, "video_params", str(videoParams));
    }

    /** 7937: the video's result. */
    public int queryResult(TaskWatcher handler) {
        return kh(handler, 7937, "getVideoResult", null);
    }

    // ---- contracts and accounts ----

    public int queryContracts(TaskWatcher handler) {
        return kh(handler, 2056, "getAgreements", json -> {
            EContractWrap wrap = new EContractWrap();
            JSONObject data = json.optJSONObject("data");
            wrap.initizlize(data != null ? data : json);
            return wrap;
        });
    }

    /** Signs every listed contract; the answer lists the arbitration ways to sign with (20737). */
    public int signAll(TaskWatcher handler) {
        // The converter reads the "ways" array into ArbitrationWay objects; a missing array gives
        // an empty list rather than null.
        return kh(handler, 20737, "AgreementSign", json -> {
            List<ArbitrationWay> ways = new ArrayList<>();
            JSONArray array = json.optJSONArray("ways");
            for (int i = 0; array != null && i < array.length(); i++) {
                ArbitrationWay way = new ArbitrationWay();
                way.initizlize(array.getJSONObject(i));
                ways.add(way);
            }
            return ways;
        }, "all", "1");
    }

    /** Signs with the chosen arbitration way; the agreement step is then done (2052). */
    public int signContract(TaskWatcher handler, Object way) {
        // Same AgreementSign action as signAll but with "way" instead of "all" and code 2052
        // instead of 20737, which is how a screen tells the two replies apart.
        return kh(handler, 2052, "AgreementSign", null, "way", str(way));
    }

    public int requestContract(Object contract, TaskWatcher handler) {
        return kh(handler, "getContract", "contract", str(contract));
    }

    public int requestContractDetail(Object contract, TaskWatcher handler) {
        return kh(handler, "getContractDetail", "contract", str(contract));
    }

    public int requestOpenAccount(TaskWatcher handler, boolean submit) {
        // The flag goes as "1" or "0".
        return kh(handler, "OpenAccountApply", "submit", submit ? "1" : "0");
    }

    public int requestOpenAccount(TaskWatcher handler, String agreements, String signCode, Object extra1,
                                  Object extra2, Object extra3) {
        // Both overloads post OpenAccountApply, so their replies share one code; null agreements
        // or signCode are left out of the request.
        return kh(handler, "OpenAccountApply", "agreements", agreements, "sign_code", signCode,
                "extra1", str(extra1), "extra2", str(extra2), "extra3", str(extra3));
    }
}
