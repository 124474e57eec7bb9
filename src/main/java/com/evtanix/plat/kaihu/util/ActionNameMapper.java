/*
 * Translates between internal action names and the shorter API names through one fixed table.
 * toApiName looks a key up directly, toOriginalName searches the values in insertion order, and
 * any name not in the table passes through unchanged.
 */
package com.evtanix.plat.kaihu.util;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionNameMapper {
    /**
     * LinkedHashMap keeps insertion order, and that order decides the reverse lookup where several
     * keys share a value: "risk" comes from Testpaper and uploadTestpaper, "avatar" from Addface
     * and addface, and "revisit" from Revisitpaper and uploadRevisitpaper.
     */
    private static final Map<String, String> ACTION_MAP = new LinkedHashMap<>();

    static {
        ACTION_MAP.put("Register", "register");
        ACTION_MAP.put("Sendpic", "send_pic");
        ACTION_MAP.put("updateClientInfo", "profile");
        ACTION_MAP.put("updateOpenBranch", "branch");
        ACTION_MAP.put("reqVideo", "video");
        ACTION_MAP.put("videoResult", "video_result");
        ACTION_MAP.put("Testpaper", "risk");
        ACTION_MAP.put("uploadTestpaper", "risk");
        ACTION_MAP.put("TestResult", "risk_result");
        ACTION_MAP.put("Riskbook", "risk_book");
        ACTION_MAP.put("AgreementSign", "agreement");
        ACTION_MAP.put("openStockAccount", "account");
        ACTION_MAP.put("setPassword", "password");
        ACTION_MAP.put("openThirdPartyAccount", "third_party");
        ACTION_MAP.put("OpenAccountApply", "apply");
        ACTION_MAP.put("Addface", "avatar");
        ACTION_MAP.put("addface", "avatar");
        ACTION_MAP.put("Revenue", "revenue");
        ACTION_MAP.put("Revisitpaper", "revisit");
        ACTION_MAP.put("uploadRevisitpaper", "revisit");
        ACTION_MAP.put("Confirmation", "confirmation");
    }

    public static String toOriginalName(String apiName) {
        if (TextUtils.isEmpty(apiName)) {
            return "";
        }
        // Returns the first key inserted with this value, so "risk" maps back to "Testpaper",
        // never to "uploadTestpaper"; null or empty input has already returned "".
        if (ACTION_MAP.containsValue(apiName)) {
            for (String key : ACTION_MAP.keySet()) {
                if (ACTION_MAP.get(key).equals(apiName)) {
                    return key;
                }
            }
        }
        return apiName;
    }

    public static String toApiName(String actionName) {
        if (TextUtils.isEmpty(actionName)) {
            return "";
        }
        if (ACTION_MAP.containsKey(actionName)) {
            return ACTION_MAP.get(actionName);
        }
        return actionName;
    }

}
