package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bank of the third-party depository list under the names the binding screens use: the Bank
 * fields (name, bank_no, bank_flag, pinyin, ...) plus the list entry's own tip_type, pay_type and
 * switches, read from the same JSON object.
 */
public class BankInfo extends Bank {

    private JSONObject raw = new JSONObject();
    /** The bank's e-contracts have been fetched (the screens cache them per bank). */
    private boolean contractsLoaded;

    @Override
    public void initizlize(JSONObject jo) throws JSONException {
        super.initizlize(jo);
        if (jo != null) {
            raw = jo;
        }
    }

    public void markContractsLoaded() {
        contractsLoaded = true;
    }

    public String getName() {
        return getBankName();
    }

    public String getBankCode() {
        return getBankNo();
    }

    public String getBankId() {
        return getBankNo();
    }

    public String getLogoUrl() {
        return getLogoSmallUrl();
    }

    /** The way the bank is bound (its sign type). */
    public String getSignType() {
        return getBoundWay();
    }

    public boolean isAccountRequired() {
        return isNeedAccount();
    }

    public boolean needAccount() {
        return isNeedAccount();
    }

    public boolean isPasswordRequired() {
        return isNeedPwd();
    }

    public boolean needPassword() {
        return isNeedPwd();
    }

    public boolean needBankPwd() {
        return isNeedPwd();
    }

    public boolean isPhoneBank() {
        return isNeedPhoneBankPwd();
    }

    public boolean isCheckBank() {
        return isNeedBankCheckPwd();
    }

    public boolean isChangchengBank() {
        return "changcheng".equals(raw.optString("pinyin"));
    }

    /** A bank with several contracts has them fetched when it is picked. */
    public boolean needsContractLoad() {
        return isMultiEcon();
    }

    public String getTipType() {
        return raw.optString("tip_type");
    }

    public String getPayType() {
        return raw.optString("pay_type");
    }

    public boolean needTradePwd() {
        return "1".equals(raw.optString("need_trade_pwd"));
    }

    public boolean isAccountCheckSkipped() {
        return "1".equals(raw.optString("skip_account_check"));
    }
}
