/*
 * Translates in both directions between step names and short step keys through a fixed table.
 * toStepValue maps a name such as "Register" to "register", and toStepKey maps it back. Unknown
 * input is returned unchanged, and null or empty input yields "".
 */
package com.evtanix.plat.kaihu.util;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class StepNameMapper {
    /**
     * LinkedHashMap keeps insertion order, which decides the name toStepKey returns when several
     * names share a key.
     */
    private static final Map<String, String> stepMap = new LinkedHashMap<>();

    static {
        stepMap.put("Register", "register");
        stepMap.put("Sendpic", "send_pic");
        stepMap.put("updateClientInfo", "profile");
        stepMap.put("updateOpenBranch", "branch");
        stepMap.put("reqVideo", "video");
        stepMap.put("videoResult", "video_result");
        // "risk" is shared with Testpaper, so toStepKey("risk") returns "Testpaper", the name
        // inserted first.
        stepMap.put("Testpaper", "risk");
        stepMap.put("uploadTestpaper", "risk");
        stepMap.put("TestResult", "risk_result");
        stepMap.put("Riskbook", "risk_book");
        stepMap.put("AgreementSign", "agreement");
        stepMap.put("openStockAccount", "account");
        stepMap.put("setPassword", "password");
        stepMap.put("openThirdPartyAccount", "third_party");
        stepMap.put("OpenAccountApply", "apply");
        // Both casings map to "avatar"; toStepKey("avatar") returns "Addface".
        stepMap.put("Addface", "avatar");
        stepMap.put("addface", "avatar");
        stepMap.put("Revenue", "revenue");
        stepMap.put("Revisitpaper", "revisit");
        stepMap.put("uploadRevisitpaper", "revisit");
        stepMap.put("Confirmation", "confirmation");
    }

    public static String toStepKey(String stepName) {
        if (TextUtils.isEmpty(stepName)) {
            return "";
        }

        // The loop returns the first name in insertion order whose key matches; for example,
        // "revisit" gives "Revisitpaper", not "uploadRevisitpaper".
        if (stepMap.containsValue(stepName)) {
            for (String key : stepMap.keySet()) {
                if (stepMap.get(key).equals(stepName)) {
                    return key;
                }
            }
        }

        return stepName;
    }

    public static String toStepValue(String stepKey) {
        if (TextUtils.isEmpty(stepKey)) {
            return "";
        }

        if (stepMap.containsKey(stepKey)) {
            return stepMap.get(stepKey);
        }
        return stepKey;
    }
}
