package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.data.AccountTipInfo;
import com.evtanix.plat.kaihu.model.BankInfo;
import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.task.AccountTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.net.task.TaskWatcher;

/**
 * The user's opening in this run: where it was started from, whether the flow edits an opening,
 * whether the phone check failed, and the banks of the current broker (the cards offered on the
 * phone page, answered as 514, and the depository banks of the binding page, answered as 513).
 */
public class AppManager {
    /** Answer of the bank list of the binding page. */
    public static final int MSG_BANKS = 513;
    /** Answer of the bank cards offered on the phone page. */
    public static final int MSG_BANK_CARDS = 514;

    private static AppManager instance;

    private final Context context;
    private boolean verifyFailed;
    private List<BankInfo> banks;
    private List<BankInfo> bankCards;
    private AccountTipInfo accountTip;

    private AppManager(Context context) {
        this.context = context;
    }

    public static synchronized AppManager getInstance() {
        return getInstance(KaihuApp.getAppContext());
    }

    public static synchronized AppManager getInstance(Context context) {
        if (instance == null) {
            Context app = context != null ? context.getApplicationContext() : null;
            instance = new AppManager(app != null ? app : context);
        }
        return instance;
    }

    /** The opening was entered from the app's main page (it is still below the step pages). */
    public boolean isFromMainPage() {
        return ActivityStack.getInstance().containsActivity("com.evtanix.plat.kaihu.activity.MainActi");
    }

    /** Leaving a step page offers the way back to the main page. */
    public boolean shouldShowGoMainPage() {
        return isFromMainPage();
    }

    /** The flow edits an opening already submitted. */
    public boolean isEditMode() {
        return ActivityStack2.getInstance(context).isModifyFlow();
    }

    public void setVerifyFailed(boolean verifyFailed) {
        this.verifyFailed = verifyFailed;
    }

    /** An application was started (the server gave it a client id) and its phone check held. */
    public boolean hasUnfinishedApply() {
        return !verifyFailed && !TextUtils.isEmpty(ClientCache.getClientId(context));
    }

    // ---- bank cards of the phone page ----

    public boolean needsBankCardLoad() {
        return bankCards == null || bankCards.isEmpty();
    }

    public List<BankInfo> getBankCards() {
        return bankCards;
    }

    public AccountTipInfo getAccountTip() {
        return accountTip;
    }

    public AccountTipInfo getAccountTipInfo() {
        return accountTip;
    }

    public int requestBankCards(Context context, String qsId, TaskWatcher handler) {
        return request(context, handler, MSG_BANK_CARDS, "getBankCardList", qsId, true);
    }

    // ---- depository banks of the binding page ----

    public boolean needLoadBanks() {
        return banks == null || banks.isEmpty();
    }

    public List<BankInfo> getBankList() {
        return banks;
    }

    public int loadBanks(Context context, String channel, TaskWatcher handler) {
        return request(context, handler, MSG_BANKS, "getBankList", channel, false);
    }

    private int request(Context context, TaskWatcher handler, int what, String action, String qsId,
                        final boolean cards) {
        Map<String, String> params = new ArrayMap<>();
        if (qsId != null) {
            params.put("qsid", qsId);
        }
        return AccountManager2.getInstance(context).submit(handler, what, AccountManager2.KH_API,
                action, params, what, new AccountTask.Result() {
                    @Override
                    public Object parse(JSONObject json) throws Exception {
                        List<BankInfo> list = parseBanks(json);
                        if (cards) {
                            bankCards = list;
                            JSONObject data = json.optJSONObject("data");
                            AccountTipInfo tip = AccountTipInfo.from(data != null ? data : json);
                            if (tip != null) {
                                accountTip = tip;
                            }
                        } else {
                            banks = list;
                        }
                        return list;
                    }
                });
    }

    /** The banks under "data" (an array, or an object holding "list"), or "list". */
    static List<BankInfo> parseBanks(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            JSONObject data = json.optJSONObject("data");
            array = (data != null ? data : json).optJSONArray("list");
        }
        List<BankInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                BankInfo bank = new BankInfo();
                bank.initizlize(array.getJSONObject(i));
                list.add(bank);
            }
        }
        return list;
    }
}
