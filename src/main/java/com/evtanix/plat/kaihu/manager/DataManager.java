/*
 * Submits the business-hall requests to the QS endpoint through AccountManager2, each keyed by the
 * message id its screen handles. Arguments go through submit as key/value pairs. Businesses that
 * end on the hall's result page share the WT_RESULT parser, which builds a WtResult from either a
 * success or a refusal. The depository-bank query alone picks its message id from the answer, and
 * the verification call hands back only a text.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.task.AccountTask;
import com.evtanix.plat.nethall.activity.WtResultActi;
import com.evtanix.plat.nethall.model.ThirdBankResult;

import org.json.JSONObject;

import java.util.Map;

import app.net.task.TaskWatcher;

/**
 * The requests of the business hall (nethall): the trading-account login and the businesses done
 * with it (second board, depository bank, password reset). Each answer goes to the callback as
 * the message its screen waits for; a business that ends the hall's flow answers with its
 * WtResult, and so does its refusal (error -6), as does the second board's query.
 */
public class DataManager {
    /**
     * Message ids the handler receives; MSG_THIRD_BANK and MSG_NO_THIRD_BANK come from the same
     * request, split by the answer.
     */
    public static final int MSG_LOGIN = 12289;
    public static final int MSG_GEM_BOARD_STATE = 12545;
    public static final int MSG_GEM_BOARD_OPENED = 12801;
    public static final int MSG_THIRD_BANK = 13057;
    public static final int MSG_NO_THIRD_BANK = 13058;
    public static final int MSG_THIRD_BANK_CANCELLED = 13313;
    public static final int MSG_THIRD_PARTY_BOUND = 14081;
    public static final int MSG_USER_CHECKED = 14337;
    public static final int MSG_PASSWORD_RESET = 14593;
    public static final int MSG_VERIFY_CODE = 1793;

    private static DataManager instance;
    private final Context context;

    private DataManager(Context context) {
        this.context = context;
    }

    /**
     * The first call fixes the context, preferring the application context so the singleton does
     * not hold an activity; later context arguments are ignored.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new DataManager(app != null ? app : context);
        }
        return instance;
    }

    private int submit(TaskWatcher handler, int what, String action, AccountTask.Result result,
                       String... keyValues) {
        Map<String, String> params = new ArrayMap<>();
        // Arguments are key, value pairs and a null value drops its key. For example,
        // resetPassword with a null fund password sends only "trade_pwd", while an empty string is
        // still sent.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        // Every hall request uses the QS endpoint, with the message id passed in both id
        // positions.
        return AccountManager2.getInstance(context).submit(handler, what, AccountManager2.QS_API,
                action, params, what, result);
    }

    private static JSONObject data(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : json;
    }

    /** The hall's result page of a business: "success", "retry", "bound_way", "title", "message", "event". */
    static WtResultActi.WtResult wtResult(JSONObject json) {
        JSONObject data = data(json);
        WtResultActi.WtResult result = new WtResultActi.WtResult();
        // Without a "success" flag, success follows "error_no": a missing error_no counts as "0",
        // so it is true, and {"error_no":"-6"} gives false.
        result.success = data.optBoolean("success", "0".equals(json.optString("error_no", "0")));
        result.retry = data.optBoolean("retry");
        result.boundWayKey = emptyToNull(data.optString("bound_way"));
        result.title = emptyToNull(data.optString("title"));
        // With no "message" in the payload, the server's "error_info" becomes the text shown.
        result.message = emptyToNull(data.optString("message", json.optString("error_info")));
        result.eventName = emptyToNull(data.optString("event"));
        return result;
    }

    /**
     * optString gives "" for a missing key, so this turns absent fields into null for the result
     * page.
     */
    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static final AccountTask.Result WT_RESULT = new AccountTask.Result() {
        @Override
        public Object parse(JSONObject json) {
            return wtResult(json);
        }

        // True here so a refused business still reaches the screen as a WtResult carrying the
        // refusal text, rather than bypassing the parser.
        @Override
        public boolean parsesRefusal() {
            return true;
        }
    };

    public int login(TaskWatcher handler, String pageKey, String fundAccount, String tradePassword) {
        return submit(handler, MSG_LOGIN, "wtLogin", null, "page", pageKey,
                "fund_account", fundAccount, "trade_pwd", tradePassword);
    }

    public int checkUserInfo(TaskWatcher handler, String idNo, String fundAccount, String name) {
        return submit(handler, MSG_USER_CHECKED, "checkUserInfo", null, "id_no", idNo,
                "fund_account", fundAccount, "name", name);
    }

    public int queryGemBoard(TaskWatcher handler) {
        return submit(handler, MSG_GEM_BOARD_STATE, "queryGemBoard", WT_RESULT);
    }

    public int submitGemBoard(TaskWatcher handler, String accountId, String password) {
        return submit(handler, MSG_GEM_BOARD_OPENED, "openGemBoard", WT_RESULT, "account_id", accountId,
                "trade_pwd", password);
    }

    /** The bound depository bank (13057, its ThirdBankResult), or none bound yet (13058). */
    public int queryThirdBank(TaskWatcher handler) {
        return submit(handler, MSG_THIRD_BANK, "queryThirdBank", new AccountTask.Result() {
            @Override
            public Object parse(JSONObject json) {
                ThirdBankResult result = new ThirdBankResult();
                result.parse(data(json));
                return result;
            }

            @Override
            public int what(JSONObject json) {
                // A missing or empty "bankId" routes the answer to MSG_NO_THIRD_BANK, e.g.
                // {"data":{"bankId":""}} gives 13058, otherwise 13057 with the parsed
                // ThirdBankResult.
                return data(json).optString("bankId").isEmpty() ? MSG_NO_THIRD_BANK : MSG_THIRD_BANK;
            }
        });
    }

    public int cancelThirdBank(TaskWatcher handler, String bankId, String cardNo, String bankPassword) {
        return submit(handler, MSG_THIRD_BANK_CANCELLED, "cancelThirdBank", WT_RESULT, "bankId", bankId,
                "cardNo", cardNo, "bank_pwd", bankPassword);
    }

    public int bindThirdParty(TaskWatcher handler, String bankId, String tradePassword, String bankPassword) {
        return submit(handler, MSG_THIRD_PARTY_BOUND, "bindThirdParty", WT_RESULT, "bankId", bankId,
                "trade_pwd", tradePassword, "bank_pwd", bankPassword);
    }

    /** The answer is the text the verification page shows. */
    public int submitVerifyCode(TaskWatcher handler, String verifyCode) {
        return submit(handler, MSG_VERIFY_CODE, "submitVerifyCode", new AccountTask.Result() {
            @Override
            public Object parse(JSONObject json) {
                JSONObject data = data(json);
                // Falls back to "error_info", and to "" when neither field is present.
                return data.optString("msg", json.optString("error_info"));
            }
        }, "code", verifyCode);
    }

    /** An empty password is one not reset. */
    public int resetPassword(TaskWatcher handler, String tradePassword, String fundPassword) {
        return submit(handler, MSG_PASSWORD_RESET, "resetPassword", WT_RESULT, "trade_pwd", tradePassword,
                "fund_pwd", fundPassword);
    }

    public void logPage(String module, String page, String param, String extra) {
        // The log is sent with no handler and its id is unused, so nothing is answered; null
        // arguments are simply left out.
        submit(null, 3087, "syncLog", null, "type", "page", "module", module, "page", page,
                "param", param, "extra", extra);
    }
}
