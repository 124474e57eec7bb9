/*
 * Builds a list of EContract entries from a server JSON reply and also keeps its "tips" text.
 * While parsing, it picks out the one contract whose id equals the reply's "isShownId" value. The
 * getters only expose what initizlize produced, so initizlize must run before any getter returns
 * data.
 */
package com.evtanix.plat.kaihu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EContractWrap implements JsonSerializable {
    List<EContract> mEContracts;
    String tip;
    /**
     * Stays null unless some parsed contract id matches "isShownId".
     */
    EContract isShownEContract = null;

    public List<EContract> getEContracts() {
        return mEContracts;
    }

    public EContract getShownEcontract() {
        return isShownEContract;
    }

    public String getTip() {
        return tip;
    }

    public boolean hasEcontract() {
        return mEContracts != null && !mEContracts.isEmpty();
    }

    /**
     * A new list replaces the old one on every call, but isShownEContract is not cleared, so a
     * match from an earlier call survives a later call that finds none.
     */
    @Override
    public void initizlize(JSONObject jsonObject) {
        mEContracts = new ArrayList<>();
        JSONArray contractArray = jsonObject.optJSONArray("resultList");
        tip = jsonObject.optString("tips");
        String isRecommendId = jsonObject.optString("isShownId");
        if (contractArray != null) {
            int size = contractArray.length();
            if (size > 0) { // if it has one or more contracts
                for (int i = 0; i < size; i++) {
                    EContract eContract = new EContract();
                    eContract.initizlize(contractArray.optJSONObject(i));
                    // If several contracts share the matching id, the last one in array order
                    // wins, because each match overwrites the field.
                    if (isRecommendId.equals(eContract.getEcontractId())) {
                        isShownEContract = eContract;
                    }
                    mEContracts.add(eContract);
                }
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
