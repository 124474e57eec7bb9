/*
 * Parses an account-opening reply into a risk notice text and a list of EContract agreements. The
 * static factory creates an instance and runs initizlize on it, so callers get a filled object in
 * one step.
 */
package com.evtanix.plat.kaihu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户接口返回的协议和风险提示。
 */
public class OpenAccount implements JsonSerializable {
    private List<EContract> mEContracts;
    private String mNotice;

    /**
     * Any JSONException raised while parsing propagates to the caller and no partial object is
     * returned.
     */
    public static OpenAccount createInstance(JSONObject json) throws JSONException {
        OpenAccount openAccount = new OpenAccount();
        openAccount.initizlize(json);
        return openAccount;
    }

    public List<EContract> getEContracts() {
        return mEContracts;
    }

    public String getNotice() {
        return mNotice;
    }

    @Override
    public void initizlize(JSONObject res) throws JSONException {
        // Falls back to "" when "investorcaution" is missing.
        mNotice = res.optString("investorcaution", ""); // 风险揭示说明

        JSONArray eContractsArray = res.optJSONArray("protocal");
        // mEContracts stays null when "protocal" is absent or empty, so callers of getEContracts
        // must check for null.
        if (eContractsArray != null) {
            int len = eContractsArray.length();
            if (len > 0) {
                mEContracts = new ArrayList<>(len);
                for (int i = 0; i < len; ++i) {
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array; for example, three entries with one string among them give
                    // two contracts.
                    if (eContractsArray.optJSONObject(i) != null) {
                        EContract eContract = new EContract();
                        eContract.initizlize(eContractsArray.optJSONObject(i));
                        mEContracts.add(eContract);
                    }
                }
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
