package com.evtanix.plat.kaihu.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The tip about the user's third-party (bank) account that the server hands with the bank cards
 * ("account_tip": a text, or an object with "tip").
 */
public class AccountTipInfo implements Serializable {
    private final String tip;

    public AccountTipInfo(String tip) {
        this.tip = tip;
    }

    /** Null when the answer holds no tip. */
    public static AccountTipInfo from(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject tipJson = json.optJSONObject("account_tip");
        String tip = tipJson != null ? tipJson.optString("tip") : json.optString("account_tip");
        return tip.isEmpty() ? null : new AccountTipInfo(tip);
    }

    public String getTip() {
        return tip;
    }
}
