package com.evtanix.plat.nethall.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方存管银行查询结果：银行编号与银行卡号。toString() 给出 parse() 能读回的 JSON。
 */
public class ThirdBankResult {
    public String bankId;
    public String cardNo;

    public void parse(JSONObject json) {
        bankId = json.optString("bankId", null);
        cardNo = json.optString("cardNo", null);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("bankId", bankId);
            json.put("cardNo", cardNo);
        } catch (JSONException e) {
            // put with a String key never fails here.
        }
        return json.toString();
    }
}
