/*
 * Models one bank entry parsed from JSON, exposing its fields plus predicates over bankFlag and
 * pinyin. initizlize also derives an order rank from the recommend field. compareTo sorts on that
 * rank, so a natural-order sort puts recommended banks first.
 */
package com.evtanix.plat.kaihu.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bank implements JsonSerializable, Comparable<Bank> {
    private String branchNo;
    private String econtractId;
    private String bankName;
    private String localName;
    private String bankNo;
    private String logoSmallUrl;
    private String logoLargeUrl;
    private String pinyin;
    private int funFlag;
    private int bankFlag;
    private String recommend;
    private int order;
    private String boundWay;
    private boolean isSupportMultiQs;
    private boolean isMultiEcontract;
    /**
     * Sort ranks assigned from recommend, where lower ranks sort first.
     */
    private static final int ORDER_FIR = 0;
    private static final int ORDER_SEC = 1;
    private static final int ORDER_THR = 2;
    private static final int ORDER_FOU = 3;

    public Bank() {
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getBoundWay() {
        return boundWay;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public String getEcontractId() {
        return econtractId;
    }

    public int getFunFlag() {
        return funFlag;
    }

    public String getLocalBankName() {
        return localName;
    }

    public String getLogoLargeUrl() {
        return logoLargeUrl;
    }

    public String getLogoSmallUrl() {
        return logoSmallUrl;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getRecommend() {
        return recommend;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public void initizlize(JSONObject jsonObj) throws JSONException {
        if (null != jsonObj) {
            branchNo = jsonObj.optString("branch_no");
            econtractId = jsonObj.optString("econtract_id");
            bankName = jsonObj.optString("bank_name");
            bankNo = jsonObj.optString("bank_no");
            funFlag = jsonObj.optInt("fun_flag");
            // bank_flag falls back to fun_flag when absent
            bankFlag = jsonObj.optInt("bank_flag");
            // An explicit 0 is handled the same as a missing key, because optInt returns 0 in both
            // cases.
            if (0 == bankFlag) {
                bankFlag = funFlag;
            }
            pinyin = jsonObj.optString("pinyin");
            // Flag-like strings are true only for the exact text "1". optString returns an empty
            // string for a missing key, so these flags default to false.
            isSupportMultiQs = "1".equals(jsonObj.optString("is_support_multi_qs"));
            recommend = jsonObj.optString("recommend");
            boundWay = jsonObj.optString("boundWay");
            localName = jsonObj.optString("bank_local_name");
            logoSmallUrl = jsonObj.optString("bank_logo_small");
            logoLargeUrl = jsonObj.optString("bank_logo_large");
            isMultiEcontract = "1".equals(jsonObj.optString("multi_econtract"));

            // recommend "1" ranks first, "0" second and "2" third. Any other value, including an
            // empty one, ranks last.
            if ("1".equals(recommend)) {
                order = ORDER_FIR;
            } else if ("0".equals(recommend)) {
                order = ORDER_SEC;
            } else if ("2".equals(recommend)) {
                order = ORDER_THR;
            } else {
                order = ORDER_FOU;
            }
        }

    }

    /**
     * bankFlag 21 satisfies both this check and isNeedAccount, while 22 satisfies only this one.
     * 11 satisfies isNeedPwd and isNeedAccount but not this.
     */
    public boolean isDobuleSteps() {
        return 21 == bankFlag || 22 == bankFlag;
    }

    /**
     * The pinyin checks compare against exact lowercase strings with case-sensitive equals, so a
     * null or differently cased pinyin gives false.
     */
    public boolean isGongshang() {
        return "gongshang".equals(pinyin);
    }

    public boolean isJiangsu() {
        return "jiangsu".equals(pinyin);
    }

    public boolean isJianshe() {
        return "jianshe".equals(pinyin);
    }

    public boolean isJiaotong() {
        return "jiaotong".equals(pinyin);
    }

    public boolean isMultiEcon() {
        return isMultiEcontract;
    }

    public boolean isNeedAccount() {
        return 11 == bankFlag || 12 == bankFlag || 21 == bankFlag;
    }

    public boolean isNeedBankCheckPwd() {
        return "minsheng".equals(pinyin);
    }

    public boolean isNeedPhoneBankPwd() {
        return "zhongguo".equals(pinyin);
    }

    public boolean isNeedPwd() {
        return 11 == bankFlag;
    }

    public boolean isSupportMultiQs() {
        return isSupportMultiQs;
    }

    @Override
    public int compareTo(Bank another) {
        if (order > another.order) {
            return 1;
        } else if (order < another.order) {
            return -1;
        } else {
            return 0;
        }
    }
}
