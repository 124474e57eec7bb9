package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.model.BankInfo;
import com.evtanix.plat.kaihu.task.AccountTask;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import app.net.task.TaskWatcher;

/**
 * The depository banks of the current broker for the business hall: fetched once (answer 13569)
 * and kept, looked up by bank id, and the business a result page may link to (a bank's way of
 * binding).
 */
public class BankManager {
    public static final int MSG_BANKS = 13569;

    private static BankManager instance;
    private List<BankInfo> banks;

    public static synchronized BankManager getInstance() {
        if (instance == null) {
            instance = new BankManager();
        }
        return instance;
    }

    public int fetchBankList(Context context, TaskWatcher handler) {
        Map<String, String> params = new ArrayMap<>();
        String qsId = DeviceUtil.getQsId(context);
        if (qsId != null) {
            params.put("qsid", qsId);
        }
        return AccountManager2.getInstance(context).submit(handler, MSG_BANKS, AccountManager2.QS_API,
                "getBankList", params, MSG_BANKS, new AccountTask.Result() {
                    @Override
                    public Object parse(JSONObject json) throws Exception {
                        banks = AppManager.parseBanks(json);
                        return banks;
                    }
                });
    }

    public int requestBanks(Context context, TaskWatcher handler) {
        return fetchBankList(context, handler);
    }

    public List<BankInfo> getBankList() {
        return banks;
    }

    /** Null when the bank is not in the fetched list. */
    public BankInfo getBank(String bankId) {
        if (banks != null && bankId != null) {
            for (BankInfo bank : banks) {
                if (bankId.equals(bank.getBankId())) {
                    return bank;
                }
            }
        }
        return null;
    }

    /** A bank of the list is bound in the way the key names, so its business can be looked at. */
    public boolean isEnabled(String boundWayKey) {
        if (banks != null && !TextUtils.isEmpty(boundWayKey)) {
            for (BankInfo bank : banks) {
                if (boundWayKey.equals(bank.getBoundWay())) {
                    return true;
                }
            }
        }
        return false;
    }
}
