/*
 * Parses a response into a list of OfStock entries (id, name, sign), an optional not-suitable
 * EContract and a risk matching tip. initizlize replaces the list with a new one each time, and
 * the list is empty when resultList is missing. Each entry's checked method decides whether it
 * starts selected: two AccountManager settings are checked first, then the entry's id is tested.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;

import com.evtanix.plat.kaihu.manager.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfStockWrap implements JsonSerializable {

    private EContract notSuitECon;

    private List<OfStock> mOfStocks;
    private String mRiskMatchingTip;

    public EContract getNotSuitECon() {
        return notSuitECon;
    }

    public List<OfStock> getOfStocks() {
        return mOfStocks;
    }

    public String getRiskMatchingTip() {
        return mRiskMatchingTip;
    }

    @Override
    public void initizlize(JSONObject object) throws JSONException {
        // The contract is created only when notsuitprotocal is present; otherwise the field keeps
        // its earlier value, which is null on a fresh object.
        JSONObject jsonObject = object.optJSONObject("notsuitprotocal");
        if (jsonObject != null) {
            notSuitECon = new EContract();
            notSuitECon.initizlize(jsonObject);
        }

        JSONArray array = object.optJSONArray("resultList");

        // An empty string is used when the tip is absent.
        mRiskMatchingTip = object.optString("risk_matching_tip", "");

        mOfStocks = new ArrayList<>();
        if (array != null) {
            int size = array.length();
            JSONObject temp = null;
            OfStock stock = null;
            for (int i = 0; i < size; i++) {
                temp = array.optJSONObject(i);
                stock = new OfStock();
                stock.id = temp.optString("id");
                stock.name = temp.optString("name");
                stock.sign = temp.optString("sign");
                mOfStocks.add(stock);
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public static final class OfStock {
        public static final String XIN_HUA_OFSTOCK = "43";
        public static final String XIAN_JIN_BAO_OFSTOCK = "91";

        public String id;
        public String name;
        public String sign;

        private List<EContract> eContracts;

        public List<EContract> geteContracts() {
            return eContracts;
        }

        public boolean isNeedSign() {
            // Only the exact string "1" means signing is needed; null or any other value means it
            // is not.
            return "1".equals(sign);
        }

        public void seteContracts(List<EContract> eContracts) {
            this.eContracts = eContracts;
        }

        //新华、现金宝默认不勾选
        public boolean checked(Context context) {
            // Either setting forces the entry unchecked before the id is examined; otherwise every
            // id except XIN_HUA_OFSTOCK and XIAN_JIN_BAO_OFSTOCK starts checked.
            if (AccountManager.isOfStockHidden(context)) {
                return false;
            }

            if (AccountManager.isOfStockDisabled(context)) {
                return false;
            }

            return !(XIN_HUA_OFSTOCK.equals(this.id)
                    || XIAN_JIN_BAO_OFSTOCK.equals(this.id));
        }
    }
}
