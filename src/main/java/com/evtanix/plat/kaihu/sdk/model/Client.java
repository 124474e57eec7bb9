/*
 * Holds a customer's identity and branch details, filled from JSON by initizlize and also
 * Serializable. A null JSON object leaves every field null. Otherwise each missing key becomes an
 * empty string, since optString returns "" for an absent key.
 */
package com.evtanix.plat.kaihu.sdk.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Client implements JsonSerializable,Serializable {

    private String clientId;
    private String idNo;
    private String clientName;
    private String branchName;
    private String branchPhoneNo;
    private String referrerNo;
    private String auMobile;

    public Client() {
    }

    public String getAuMobile() {
        return auMobile;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchPhoneNo() {
        return branchPhoneNo;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getReferrerNo() {
        return referrerNo;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public void initizlize(JSONObject jsonObj) throws JSONException {
        if (null != jsonObj) {
            clientId = jsonObj.optString("client_id");
            idNo = jsonObj.optString("id_no");
            clientName = jsonObj.optString("client_name");
            branchName = jsonObj.optString("branch_name");
            branchPhoneNo = jsonObj.optString("branch_phone_no");
            // referrerNo is read from the my_referrer key, not from a key named after the field.
            referrerNo = jsonObj.optString("my_referrer");
            auMobile = jsonObj.optString("au_mobile");
        }
    }

}
