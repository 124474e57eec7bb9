/*
 * Builds account-opening requests for the step screens and turns the server's JSON answers into
 * the objects each screen reads. Most public methods pack their arguments into a string map with
 * of(), which drops null values, and pass it with an action name and a parser (model, list, text,
 * map or an inline lambda) to AccountManager2.submit through kh or qs, which pick the interface.
 * The parsers share data() and array(), which find the payload under "data" or "list" and fall
 * back to the whole answer or an empty array. The video queue, video type and local step tracking
 * go instead as tasks to one lazily built TaskManager. Apart from the singleton and that engine,
 * the only state is the bank account of the last bank SMS, which bindBank compares to pick its
 * answer message.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.base.task.callback.TaskCallback;
import com.dalvavex.szt.instance.LivePhotoTask;
import com.evtanix.plat.kaihu.activity.OpenAccountActi;
import com.evtanix.plat.kaihu.model.AgreementInfo;
import com.evtanix.plat.kaihu.model.ArbitrationWay;
import com.evtanix.plat.kaihu.model.BranchInfo;
import com.evtanix.plat.kaihu.model.DictItem;
import com.evtanix.plat.kaihu.model.DigitalAgreement;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.model.IDCard;
import com.evtanix.plat.kaihu.model.JsonSerializable;
import com.evtanix.plat.kaihu.model.Posture;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.model.ReturnVisitQuestion;
import com.evtanix.plat.kaihu.model.RiskQuestion;
import com.evtanix.plat.kaihu.model.RiskResult;
import com.evtanix.plat.kaihu.model.TgDetail;
import com.evtanix.plat.kaihu.net.EncryptInterceptor;
import com.evtanix.plat.kaihu.request.TrackingRequest;
import com.evtanix.plat.kaihu.request.VideoTask;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.task.AccountTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.download.task.BaseTask;
import app.download.task.TaskListener;
import app.download.task.TaskManager;
import app.net.client.HttpClientFactory;
import app.net.task.TaskWatcher;

/**
 * The account-opening API of the "support" step screens (activity/*), like AccountManager2: each
 * call posts one action to the khapi/qsapi interface and sends the answer to the screen's handler
 * as the message that screen waits for, with the answer already turned into the object it reads
 * (a model, a list of models, a text, a map). The video queue and video type run on the video
 * task (request/VideoTask). Calls return the task id the screens keep for cancelling.
 */
public class Analytics {
    /** Errors of picture uploads come with this request type. */
    static final int TYPE_UPLOAD = 5;
    /** Errors of SMS code requests come with this request type (the phone screen unlocks its button). */
    static final int TYPE_SMS = 4;

    /**
     * Built once by getInstance; only the context of the first call is used.
     */
    private static Analytics instance;
    private final Context context;
    private final AccountManager2 api;
    /**
     * Stays null until the first video or local-step call; videoEngine() builds it and every later
     * task shares it.
     */
    private TaskManager videoEngine;
    /** The bank account the last bank SMS code was sent for. */
    private String smsBankAccount;

    private Analytics(Context context) {
        // Keeps the application context where there is one, so the singleton does not hold on to
        // the screen that first asked for it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        api = AccountManager2.getInstance(this.context);
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
        StatsReporter.trackEventWithParams(context, eventId, params);
    }

    // ---- answers ----

    private static JSONObject data(JSONObject json) {
        // The payload is the "data" object when there is one, else the answer itself, so parsers
        // work whether or not the server wraps its fields.
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : json;
    }

    /**
     * Looks in three places in turn: a top-level "data" array, a top-level "list" array, then
     * "list" inside the data object. If none is found an empty array is returned, so list parsers
     * give an empty list rather than failing.
     */
    private static JSONArray array(JSONObject json) {
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            array = json.optJSONArray("list");
        }
        if (array == null) {
            array = data(json).optJSONArray("list");
        }
        return array != null ? array : new JSONArray();
    }

    /**
     * The model class needs a no-argument constructor for newInstance; the new item is filled from
     * the data object, not the whole answer.
     */
    private static <T extends JsonSerializable> AccountTask.Result model(final Class<T> type) {
        return json -> {
            T item = type.newInstance();
            item.initizlize(data(json));
            return item;
        };
    }

    /**
     * One new model per array element, in array order; an answer with no array gives an empty
     * list.
     */
    private static <T extends JsonSerializable> AccountTask.Result list(final Class<T> type) {
        return json -> {
            JSONArray array = array(json);
            List<T> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                T item = type.newInstance();
                item.initizlize(array.getJSONObject(i));
                items.add(item);
            }
            return items;
        };
    }

    /**
     * optString gives "" when the key is absent, so the screen gets an empty text rather than
     * null.
     */
    private static AccountTask.Result text(final String key) {
        return json -> data(json).optString(key);
    }

    /** The answer as nested maps and lists (the form OpenAccountInfoSure reads). */
    private static AccountTask.Result map() {
        return json -> toMap(data(json));
    }

    /**
     * Keys keep the JSON object's order of iteration; each value is converted by toValue, so
     * nested objects and arrays become nested maps and lists.
     */
    static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new ArrayMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL turns into a Java null; strings, numbers and booleans pass through
        // unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Turns a parameter into its string form: a model goes as its JSON, a non-empty list whose
     * first element is a model goes as a JSON array, and anything else as String.valueOf. Null
     * stays null, so of() then drops that parameter.
     */
    static String str(Object value) {
        try {
            if (value instanceof JsonSerializable) {
                return ((JsonSerializable) value).toJson().toString();
            }
            // Only the first element is checked; if a later element is not a model, the cast fails
            // and the catch falls back to String.valueOf of the whole list. An empty list skips
            // this branch and becomes "[]".
            if (value instanceof List && !((List<?>) value).isEmpty()
                    && ((List<?>) value).get(0) instanceof JsonSerializable) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(((JsonSerializable) item).toJson());
                }
                return array.toString();
            }
        } catch (Exception e) {
            // A failing toJson also ends here, so the parameter still goes up as the value's plain
            // string.
            return String.valueOf(value);
        }
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Takes alternating keys and values; a pair whose value is null is left out, and a trailing
     * key with no value is ignored. Example: of("a", "1", "b", null, "c") gives {a=1}.
     */
    private static Map<String, String> of(String... keyValues) {
        Map<String, String> params = new ArrayMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * The same message number is passed twice to submit, both as the type errors come with and as
     * the message of the answer; sendSmsCode and upload pass TYPE_SMS or TYPE_UPLOAD as the first
     * to separate them.
     */
    private int kh(TaskWatcher handler, int what, String action, AccountTask.Result result, String... keyValues) {
        return api.submit(handler, what, AccountManager2.KH_API, action, of(keyValues), what, result);
    }

    private int qs(TaskWatcher handler, int what, String action, AccountTask.Result result, String... keyValues) {
        return api.submit(handler, what, AccountManager2.QS_API, action, of(keyValues), what, result);
    }

    // ---- pages and logs ----

    public void recordPage(TaskWatcher handler, String title) {
        api.recordPage(handler, title);
    }

    public void recordPageTitle(TaskWatcher handler, String title) {
        recordPage(handler, title);
    }

    public void setPageTitle(TaskWatcher handler, String title) {
        recordPage(handler, title);
    }

    public void sendPageTitle(TaskWatcher handler, String title) {
        recordPage(handler, title);
    }

    public void trackPage(TaskWatcher handler, String title) {
        recordPage(handler, title);
    }

    public void logPageStep(TaskWatcher handler, String title) {
        recordPage(handler, title);
    }

    public int uploadLog(TaskWatcher handler, String content, String type) {
        // Sent under 3087 with no parser, so the screen gets its message without a parsed object.
        return kh(handler, 3087, "syncLog", null, "type", type, "content", content);
    }

    /** The steps an H5 flow has done go to the server's step log (syncKhLog), one entry per step. */
    public int reportStep(String userId, String mobileNo, String preengagedId, Object extra1, Object extra2,
                          Object extra3, Object extra4, String[] stepNames) {
        // One step object per non-null name, each carrying the user, phone and preengaged id; of()
        // leaves out those that are null. Example: names {"a", null, "b"} give two entries.
        JSONArray steps = new JSONArray();
        for (String step : stepNames) {
            if (step != null) {
                steps.put(new JSONObject(of("userid", userId, "mobile_no", mobileNo,
                        "preengaged_id", preengagedId, "step", step)));
            }
        }
        // No handler is passed, so no screen is told of the answer; the return value is still the
        // task id.
        return kh(null, 3088, "syncKhLog", null, "content", steps.toString());
    }

    /** The step goes to the local history (the step screens' record of where the user is). */
    public int reportLocalStep(TaskWatcher handler, String step, String preengagedId) {
        // Runs on the shared video engine, not through AccountManager2, so the id returned is the
        // task's sequence number.
        return runVideo(TrackingRequest.create(videoEngine(), step, context), handler);
    }

    // ---- phone and broker ----

    public int requestPicCode(TaskWatcher handler, Object time) {
        // The answer is the picture itself: the Base64 "image" field is decoded to bytes and then
        // to a Bitmap, which BitmapFactory returns as null when the bytes are not an image.
        return kh(handler, 1028, "getImageCode", json -> {
            byte[] image = Base64.decode(data(json).optString("image"), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        }, "time", str(time));
    }

    public int sendSmsCode(String phone, TaskWatcher handler, String type, String picCode, Object time) {
        // Errors come with TYPE_SMS so the phone screen can unlock its button; a successful send
        // is answered with 1025.
        return api.submit(handler, TYPE_SMS, AccountManager2.KH_API, "sendSms", of("mobile_no", phone, "type", type,
                "image_code", picCode, "time", str(time)), 1025, null);
    }

    public int resendSmsCode(TaskWatcher handler, boolean voice) {
        // Only the voice flag is sent ("1" for a voice call, "0" otherwise); the phone number is
        // not repeated.
        return api.submit(handler, TYPE_SMS, AccountManager2.KH_API, "sendSms", of("voice", voice ? "1" : "0"), 1025, null);
    }

    /** 5890: the code is accepted; 1030: refused, with the server's message (the screen's error dialog). */
    public int verifySmsCode(String phone, String code, String type, boolean reopen, TaskWatcher handler) {
        return kh(handler, 5890, "Register", new AccountTask.Result() {
            @Override
            public Object parse(JSONObject json) {
                // The step flow is read from the top level of the answer, not from data(); the
                // current step and the ordered step names go into PageRouter before the screen
                // hears of the answer.
                PageRouter.getInstance().setCurrentStep(json.optString("curr_step"));
                JSONArray steps = json.optJSONArray("steps");
                List<String> flow = new ArrayList<>();
                // A missing "steps" array leaves the flow list empty, and that empty list still
                // replaces the router's steps.
                for (int i = 0; steps != null && i < steps.length(); i++) {
                    flow.add(steps.optString(i));
                }
                PageRouter.getInstance().setSteps(flow);
                return json;
            }

            @Override
            public int refused() {
                return 1030;
            }
        }, "mobile_no", phone, "mobile_code", code, "type", type, "reopen", reopen ? "1" : "0");
    }

    public int requestQsDetail(TaskWatcher handler, String qsId) {
        return qs(handler, 8451, "getBrokerDetail", model(Qs.class), "qsid", qsId);
    }

    public int queryQsDetail(TaskWatcher handler, String qsId) {
        return requestQsDetail(handler, qsId);
    }

    public int queryTgDetail(TaskWatcher handler, String phone, String qsId) {
        return qs(handler, 17666, "getTgDetail", model(TgDetail.class), "mobile_no", phone, "qsid", qsId);
    }

    public int queryStoreUrl(TaskWatcher handler, String phone, String token) {
        return qs(handler, 17665, "getStoreUrl", text("url"), "mobile_no", phone, "token", token);
    }

    public int requestAgreementList(TaskWatcher handler, String qsId) {
        return qs(handler, 18433, "getAgreementList", list(DigitalAgreement.class), "qsid", qsId);
    }

    public int requestAgreementContent(TaskWatcher handler, String qsId, String agreementId) {
        return qs(handler, 18434, "getAgreementContent", text("content"), "qsid", qsId, "id", agreementId);
    }

    /** The settings under the keys (25345, a map key to value, "" where absent), as the config readers take them. */
    public int queryConfig(TaskWatcher handler, String[] keys) {
        // Answered under 25345 with a map holding one entry per requested key; a key missing from
        // the answer maps to "".
        return qs(handler, 25345, "getKvps", json -> {
            HashMap<String, String> values = new HashMap<>();
            for (String key : keys) {
                values.put(key, data(json).optString(key, ""));
            }
            return values;
        }, "key", keys == null ? null : String.join(",", keys));
    }

    // ---- identity ----

    public int requestIdCardInfo(TaskWatcher handler) {
        // All three readers of the card are given the same data object, so front, back and other
        // fields come from one flat answer.
        return kh(handler, 7425, "getIdcardInfo", json -> {
            IDCard card = new IDCard();
            card.setPosInfo(data(json));
            card.setNegInfo(data(json));
            card.setOtherInfo(data(json));
            return card;
        });
    }

    public int requestIdCardDict(TaskWatcher handler) {
        // Each element of the "dict" array is itself an array; the result maps its index to the
        // list of DictItem parsed from it.
        return kh(handler, 2305, "getDict", json -> {
            JSONArray types = data(json).optJSONArray("dict");
            SparseArray<Object> dict = new SparseArray<>();
            for (int i = 0; types != null && i < types.length(); i++) {
                // The inner array is wrapped as {"list": ...} so the shared list parser finds it
                // through array()'s second lookup.
                dict.put(i, list(DictItem.class).parse(new JSONObject().put("list", types.getJSONArray(i))));
            }
            return dict;
        });
    }

    public int queryCardCheck(TaskWatcher handler) {
        // The answer is a Boolean, true only when "replace" is exactly "1".
        return kh(handler, 22786, "checkIdentity", json -> "1".equals(data(json).optString("replace")));
    }

    public int queryCardStatus(TaskWatcher handler) {
        // optInt gives 0 when "status" is missing or not a number.
        return kh(handler, 2307, "getCheckStatus", json -> data(json).optInt("status"));
    }

    /**
     * The card's fields that IdentityConfirmActi.collectCard fills and IDCard's readers
     * (setPosInfo, setNegInfo, setOtherInfo) read go up under the readers' keys.
     */
    public int uploadIdCard(IDCard card, TaskWatcher handler) {
        // The card's fields are packed into one JSON object sent as the single "client_info"
        // parameter; fields that are null are left out by of().
        JSONObject info = new JSONObject(of("client_name", card.getClientName(), "id_no", card.getIdNo(),
                "id_begindate", card.getIdBegindate(), "id_enddate", card.getIdEnddate(),
                "issued_depart", card.getIssuedDepart(), "id_address", card.getIdAddress(),
                "nation_id", card.getNationId(), "zipcode", card.getZipcode(),
                "address", card.getContactAddr(), "degree_code", card.getDegreeCode(),
                "profession_code", card.getProfessionCode(), "industry_code", card.getTradeCode(),
                "professionOther", card.getProfessionOther(), "year_revenue", card.getYearRevenue(),
                "valueHouse", card.getValueHouse(), "fare", card.getFare()));
        return kh(handler, 3585, "updateClientInfo", null, "client_info", info.toString());
    }

    /**
     * Reads the whole file into memory and returns it as one-line Base64. A null path, a path that
     * is not a regular file or a read error gives null, so the caller's of() leaves the parameter
     * out.
     */
    private String readImage(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * All picture uploads send their errors with TYPE_UPLOAD; the what given here is only the
     * message of a successful upload.
     */
    private int upload(TaskWatcher handler, int what, String action, String path, String extInfo, String param) {
        return api.submit(handler, TYPE_UPLOAD, AccountManager2.KH_API, action,
                of("image", readImage(path), "ext_info", extInfo, "param", param), what, null);
    }

    public int uploadPicture(TaskWatcher handler, String path, String extInfo, boolean head, String param) {
        return upload(handler, 1282, "Sendpic", path, extInfo, param);
    }

    public int uploadPassportPicture(TaskWatcher handler, String path, String extInfo, String param) {
        return upload(handler, 1283, "sendpicOther", path, extInfo, param);
    }

    /** The live detection's best photo (file type 102, written by LivePhotoTask) goes up as picture 80; 769: uploaded. */
    public String uploadLivePhoto(TaskCallback handler) {
        // Runs outside AccountManager2; the id the task's start returns is handed back as a
        // string.
        return String.valueOf(LivePhotoTask.createTask(context, handler).start());
    }

    public void updateStatus(TaskWatcher handler, String status, String message) {
        kh(handler, 11779, "updateStatus", null, "status", status, "message", message);
    }

    public void reportResult(Object resultCode) {
        // Goes to the same log action as uploadLog, with the type fixed to "ocr" and no handler.
        kh(null, 3087, "syncLog", null, "type", "ocr", "content", str(resultCode));
    }

    // ---- contracts and agreements ----

    public int requestSignAgreement(TaskWatcher handler, Object param) {
        return kh(handler, 22273, "getContract", model(EContract.class), "param", str(param));
    }

    public int requestCertProtocol(TaskWatcher handler) {
        return kh(handler, 3841, "getCertProtocol", model(AgreementInfo.class));
    }

    public int requestContractContent(Object contract, TaskWatcher handler) {
        return kh(handler, 1793, "getContractDetail", text("url"), "contract", str(contract));
    }

    public int queryAgreement(TaskWatcher handler) {
        return kh(handler, 1537, "getAgreements", list(EContract.class));
    }

    public int queryUnsignedContracts(TaskWatcher handler) {
        return kh(handler, 1537, "getAgreements", list(EContract.class), "signed", "0");
    }

    public int requestAgreements(TaskWatcher handler, String fundCode) {
        return kh(handler, 1537, "getAgreements", list(EContract.class), "fund_code", fundCode);
    }

    public int requestContracts(TaskWatcher handler, String bankCode) {
        return kh(handler, 1537, "getAgreements", list(EContract.class), "bank_no", bankCode);
    }

    public int queryContract(Object contract, TaskWatcher handler) {
        return kh(handler, 1539, "getContract", model(EContract.class), "contract", str(contract));
    }

    public int requestContract(Object contract, TaskWatcher handler) {
        return queryContract(contract, handler);
    }

    public int requestSignToken(TaskWatcher handler) {
        return kh(handler, 2050, "getSignCode", text("sign_code"));
    }

    public int requestEContractSign(TaskWatcher handler) {
        return kh(handler, 3329, "getSignCode", text("sign_code"));
    }

    public int signContract(Object contract, String signCode, TaskWatcher handler) {
        return kh(handler, 2051, "AgreementSign", null, "contract", str(contract), "sign_code", signCode);
    }

    public int signContract(Object contract, TaskWatcher handler) {
        return signContract(contract, null, handler);
    }

    public int signContractWithToken(Object contract, String signToken, TaskWatcher handler) {
        return signContract(contract, signToken, handler);
    }

    /** ThreePartyActi: the answer is the signed contract's URL. */
    public int signContract(String contractUrl, TaskWatcher handler, String signCode) {
        // The answer is the given URL, whatever the server returns.
        return kh(handler, 2049, "AgreementSign", json -> contractUrl, "contract", contractUrl, "sign_code", signCode);
    }

    public int signContracts(Object contracts, String signCode, TaskWatcher handler) {
        return kh(handler, 2051, "AgreementSign", null, "contract", str(contracts), "sign_code", signCode);
    }

    public int signAllContracts(TaskWatcher handler) {
        return kh(handler, 2049, "AgreementSign", null, "all", "1");
    }

    public int submitNoCode(TaskWatcher handler) {
        return kh(handler, 2049, "AgreementSign", null, "no_code", "1");
    }

    public int submitAgreementTask(TaskWatcher handler) {
        return kh(handler, 20738, "submitAgreement", null);
    }

    public int queryArbitration(TaskWatcher handler, Object way) {
        return kh(handler, 20737, "getArbitrationWays", list(ArbitrationWay.class), "way", str(way));
    }

    public int openContract(Object contract, String signCode, TaskWatcher handler) {
        return kh(handler, 3329, "getSignCode", text("sign_code"), "contract", str(contract));
    }

    // ---- certificate ----

    public int checkCert(TaskWatcher handler) {
        return kh(handler, 3329, "checkCert", null);
    }

    public int requestCertContract(TaskWatcher handler) {
        return kh(handler, 1539, "getCertContract", model(EContract.class));
    }

    public int installCert(Object contract, String signCode, TaskWatcher handler) {
        return kh(handler, 2051, "certinstall", null, "contract", str(contract), "sign_code", signCode);
    }

    // ---- branch, accounts, password, bank ----

    public int loadBranches(TaskWatcher handler, Object request) {
        // The screen gets the data object as a map with one key added: "resultList", the
        // BranchInfo list parsed from the whole answer through array()'s lookups.
        return kh(handler, 2561, "getBranchList", json -> {
            Map<String, Object> map = toMap(data(json));
            map.put("resultList", list(BranchInfo.class).parse(json));
            return map;
        }, "request", str(request));
    }

    public int submitBranch(Object branchId, TaskWatcher handler) {
        return kh(handler, 2562, "updateOpenBranch", null, "branch_id", str(branchId));
    }

    public int requestFundList(TaskWatcher handler) {
        // Fund items are filled by hand from each array element; missing fields become "".
        return kh(handler, 10497, "getFundList", json -> {
            JSONArray array = array(json);
            List<OpenAccountActi.FundItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                OpenAccountActi.FundItem item = new OpenAccountActi.FundItem();
                item.fundCode = jo.optString("fund_code");
                item.fundName = jo.optString("fund_name");
                item.enabled = jo.optString("enabled");
                items.add(item);
            }
            return items;
        });
    }

    public int openAccount(TaskWatcher handler, Object exchangeTypes, Object fundCodes, Object request) {
        return kh(handler, 5121, "openStockAccount", null, "exchange_types", str(exchangeTypes),
                "fund_codes", str(fundCodes), "request", str(request));
    }

    public int requestAccountInfo(TaskWatcher handler) {
        return kh(handler, 6145, "getAccountInfo", map());
    }

    public int submitAccountOrder(TaskWatcher handler, Object param) {
        return kh(handler, 22529, "OpenAccountApply", null, "param", str(param));
    }

    public int setPassword(TaskWatcher handler, String loginPwd, String fundPwd, String tradePwd, Object param) {
        return kh(handler, 2817, "setPassword", null, "login_pwd", loginPwd, "fund_pwd", fundPwd,
                "trade_pwd", tradePwd, "param", str(param));
    }

    public int sendBankSms(TaskWatcher handler, String phone, String bankNo, String bankAccount) {
        // Remembered so that a later bindBank for the same account is answered with the message of
        // the SMS-verified screen.
        smsBankAccount = bankAccount;
        return kh(handler, 14849, "sendBankSms", null, "mobile_no", phone, "bank_no", bankNo,
                "bank_account", bankAccount);
    }

    /**
     * Both bank screens bind with six values; the answer is the bound state: 14850 for the account
     * a bank SMS code was sent for (ThreePartyVerificationActi), else 4865 (ThreePartyActi).
     */
    public int bindBank(TaskWatcher handler, String bankNo, String bankAccount, String codeOrPassword,
                        String serialOrTerm, String phoneOrSignType) {
        // Example: after sendBankSms for account "A", binding "A" is answered with 14850, while
        // binding "B", or any account before a bank SMS is sent, gets 4865.
        int what = bankAccount != null && bankAccount.equals(smsBankAccount) ? 14850 : 4865;
        return kh(handler, what, "openThirdPartyAccount", null, "bank_no", bankNo, "bank_account", bankAccount,
                "bank_password", codeOrPassword, "serial_no", serialOrTerm, "extra", phoneOrSignType);
    }

    /** The bank binding of NewThreePartyActi (broker and bank id added); answered as bound (4865). */
    public int requestBankSign(TaskWatcher handler, String bankCode, String realName, String hasAvailBank,
                               String qsId, String bankId) {
        // Unlike bindBank, this always answers with 4865, whatever account the last bank SMS was
        // for.
        return kh(handler, 4865, "openThirdPartyAccount", null, "bank_no", bankCode, "real_name", realName,
                "has_avail_bank", hasAvailBank, "qsid", qsId, "bank_id", bankId);
    }

    // ---- video ----

    private synchronized TaskManager videoEngine() {
        // Synchronized so that two first calls build one engine; its HTTP client carries an
        // EncryptInterceptor.
        if (videoEngine == null) {
            videoEngine = new TaskManager(HttpClientFactory.createClient(context, new EncryptInterceptor(context)));
        }
        return videoEngine;
    }

    private int runVideo(BaseTask task, TaskWatcher handler) {
        // A handler that is not a TaskListener is not attached, so the task runs but nothing hears
        // its result.
        if (handler instanceof TaskListener) {
            task.setTaskListener((TaskListener) handler);
        }
        videoEngine().addTask(task);
        // The task's sequence number serves as its id, like the ids AccountManager2 returns.
        return task.getSequence();
    }

    public int requestVideoQueue(TaskWatcher handler) {
        return runVideo(VideoTask.createQueue(videoEngine(), context), handler);
    }

    public int requestVideoQueueV2(TaskWatcher handler) {
        return requestVideoQueue(handler);
    }

    public int queryVideoType(TaskWatcher handler) {
        return runVideo(VideoTask.createVideoType(videoEngine(), context), handler);
    }

    public void reportWaitNum(TaskWatcher handler, int waitNum) {
        kh(handler, 3075, "waitingTime", null, "wait_num", String.valueOf(waitNum));
    }

    public void cancelVideoQueue(TaskWatcher handler) {
        kh(handler, 3076, "cancelLineup", null);
    }

    public int requestThirdPartyStep(TaskWatcher handler, Object info) {
        return kh(handler, 25089, "thirdPartyStep", null, "info", str(info));
    }

    public int queryProgress(TaskWatcher handler, boolean refresh) {
        return kh(handler, 5892, "getAccountStatus", null, "refresh", refresh ? "1" : "0");
    }

    public int submitVideoResult(TaskWatcher handler, Object code, Object message) {
        return kh(handler, 5890, "videoResult", null, "code", str(code), "message", str(message));
    }

    public int uploadVideo(TaskWatcher handler, Object videoId, String videoPath, Object videoInfo) {
        return api.submit(handler, TYPE_UPLOAD, AccountManager2.KH_API, "uploadVideo",
                of("video_id", str(videoId), "video", readImage(videoPath), "video_info", str(videoInfo)), 10753, null);
    }

    public int queryVideoResult(TaskWatcher handler) {
        return kh(handler, 7937, "getVideoResult", null);
    }

    // ---- risk, visit, tax, postures, result ----

    public int queryRiskQuestions(TaskWatcher handler) {
        return kh(handler, 4097, "getTestpaper", list(RiskQuestion.class));
    }

    public int submitRiskAnswers(TaskWatcher handler, Object answers) {
        return kh(handler, 4098, "Testpaper", model(RiskResult.class), "answers", str(answers));
    }

    public int queryReturnVisit(TaskWatcher handler, String type) {
        return kh(handler, 5377, "getRevisitpaper", list(ReturnVisitQuestion.class), "type", type);
    }

    public int submitReturnVisit(TaskWatcher handler, Object answers) {
        return kh(handler, 5379, "Revisitpaper", null, "answers", str(answers));
    }

    public int submitPersonalTax(TaskWatcher handler, Object taxInfo) {
        return kh(handler, 22785, "Revenue", null, "revenue_info", str(taxInfo));
    }

    public int queryPostures(TaskWatcher handler) {
        return kh(handler, 11777, "getPose", list(Posture.class));
    }

    /**
     * A null photo leaves the "image" parameter out through of().
     */
    public int uploadPosture(TaskWatcher handler, Object name, Object ext, Bitmap photo) {
        String image = null;
        if (photo != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The photo is compressed as JPEG at quality 80 before Base64 encoding without line
            // breaks.
            photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
            image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        return kh(handler, 11778, "pose", null, "name", str(name), "ext", str(ext), "image", image);
    }

    public int finishPostureUpload(TaskWatcher handler) {
        return kh(handler, 11779, "pose", null, "finish", "1");
    }

    /** 21761: the result is out; 21762: it is still being checked. */
    public int queryVisitResult(Object visitId, TaskWatcher handler) {
        // The parser gives the raw answer; the message sent is chosen from it by what().
        return kh(handler, 21762, "getApplyResult", new AccountTask.Result() {
            @Override
            public Object parse(JSONObject json) {
                return json;
            }

            @Override
            public int what(JSONObject json) {
                // Any status other than "1", including a missing one, counts as still being
                // checked.
                return "1".equals(data(json).optString("status")) ? 21761 : 21762;
            }
        }, "id", str(visitId));
    }
}
