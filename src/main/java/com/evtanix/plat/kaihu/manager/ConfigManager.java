package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.model.BankInfo;

import java.util.List;
import java.util.Map;

import app.net.task.TaskWatcher;

/**
 * The opening's configuration: the user's config asked of the server, the banks of the current
 * broker by their code (the list AppManager loaded), and whether the video runs alone.
 */
public class ConfigManager {
    /** Answer of the user's config. */
    public static final int MSG_CONFIG = 25345;

    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** The video was entered by itself: no step flow is routed around it. */
    public static boolean isVideoOnlyMode(Context context) {
        return !ActivityStack2.getInstance(context).hasRoute();
    }

    public int requestConfig(Context context, String userId, TaskWatcher handler) {
        Map<String, String> params = new ArrayMap<>();
        if (userId != null) {
            params.put("userid", userId);
        }
        return AccountManager2.getInstance(context).submit(handler, MSG_CONFIG, AccountManager2.KH_API,
                "getConfig", params);
    }

    private BankInfo findBank(String code) {
        List<BankInfo> banks = AppManager.getInstance().getBankList();
        if (banks != null && code != null) {
            for (BankInfo bank : banks) {
                if (code.equals(bank.getBankCode())) {
                    return bank;
                }
            }
        }
        return null;
    }

    /** Null when the bank is not in the loaded list. */
    public String getBankName(String code) {
        BankInfo bank = findBank(code);
        return bank != null ? bank.getName() : null;
    }

    /** The bank is bound in a way of its own, which the result list shows. */
    public boolean needWatchBoundWay(String code) {
        BankInfo bank = findBank(code);
        return bank != null && !TextUtils.isEmpty(bank.getBoundWay());
    }
}
