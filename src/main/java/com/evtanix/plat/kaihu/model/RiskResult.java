/*
 * Holds the outcome of a risk test parsed from one JSON object. initizlize first copies scalar
 * fields, then builds up to three EContract lists from "protocal", "reveal_protocal" and
 * "suit_protocal". The getters and predicates (hasScore, showNotice, showPinanPromiseDialog,
 * isForbidden) turn those fields into display decisions, and getRiskTip builds a coloured tip. The
 * raw object is kept so toString can return it; before initizlize, or with null input, every list
 * stays null and paperScore stays -1.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.evtanix.plat.kaihu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskResult implements JsonSerializable {
    private String riskLevelName;
    private String riskMatching;
    private int corpRiskLevel;
    private String investAdvice;
    private String investTime;
    /**
     * -1 means no score; hasScore tests against it, and initizlize keeps -1 when "paper_score" is
     * absent.
     */
    private int paperScore = -1;
    private String investKind;
    private String expectedIncome;
    private String wlSuitConfirmContent;
    private String wlSuitConfirmTip;
    // 适本提示
    private String suitDetail;
    // 风测次数
    private int testCount;
    private String tip;
    private String mNotice;
    private List<EContract> mEContracts;
    private List<EContract> mSuitEContracts;
    private JSONObject mDataObj;
    private boolean isForbidden;

    private String riskTip;
    private String riskContent;
    private int chooseA;
    private List<EContract> mRevealEContracts;

    public int getChooseA() {
        return chooseA;
    }

    public int getCorpRiskLevel() {
        return corpRiskLevel;
    }

    public List<EContract> getEContract() {
        return mEContracts;
    }

    public String getExpectedIncome() {
        return expectedIncome;
    }

    public String getInvestAdvice() {
        return investAdvice;
    }

    public String getInvestKind() {
        return investKind;
    }

    public String getInvestTime() {
        return investTime;
    }

    public String getNotice() {
        return mNotice;
    }

    public EContract getNoticeEContract() {
        // The first "protocal" contract, or null when that list was never built or holds no
        // entries.
        return (mEContracts == null || mEContracts.isEmpty()) ? null : mEContracts.get(0);
    }

    public int getPaperScore() {
        return paperScore;
    }

    public List<EContract> getRevealEContracts() {
        return mRevealEContracts;
    }

    public String getRiskContent() {
        return riskContent;
    }

    public String getRiskLevelName() {
        return riskLevelName;
    }

    public String getRiskMatching() {
        return riskMatching;
    }

    /**
     * Returns an empty string when no tip was parsed. When the tip contains "level", every
     * occurrence is replaced by riskLevelName, CRLF is appended, the result is stored back into
     * riskTip, and the first occurrence of the name is coloured with kaihu_risk_level. Example:
     * tip "Rating: level" with name "C3" becomes "Rating: C3\r\n", and the span covers indices 8
     * to 10.
     */
    public SpannableString getRiskTip(Context context) {
        if (riskTip == null) {
            return new SpannableString("");
        }
        SpannableString spannable = new SpannableString(riskTip);
        if (riskTip.contains("level")) {
            riskTip = riskTip.replace("level", riskLevelName) + "\r\n";
            // highlight the level name inside the replaced text
            spannable = new SpannableString(riskTip);
            int start = riskTip.indexOf(riskLevelName);
            int end = start + riskLevelName.length();
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kaihu_risk_level)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public String getSuitDetail() {
        return suitDetail;
    }

    public List<EContract> getSuitEContracts() {
        return mSuitEContracts;
    }

    public int getTestCount() {
        return testCount;
    }

    public String getTip() {
        return tip;
    }

    public String getWlSuitConfirmContent() {
        return wlSuitConfirmContent;
    }

    public String getWlSuitConfirmTip() {
        return wlSuitConfirmTip;
    }

    /**
     * True once initizlize has read any "paper_score" other than -1.
     */
    public boolean hasScore() {
        return paperScore != -1;
    }

    @Override
    public void initizlize(JSONObject jData) throws JSONException {
        this.mDataObj = jData;
        if (jData != null) {
            paperScore = jData.optInt("paper_score", -1);
            // Defaults to 1 when absent, which makes showPinanPromiseDialog return true.
            corpRiskLevel = jData.optInt("corp_risk_level", 1);
            riskLevelName = jData.optString("risk_level_name");
            riskMatching =  jData.optString("riskmatching");
            // "suggest_risk_promot" wins whenever the key exists, even if its value is empty; only
            // otherwise is "invest_advice" used.
            if(jData.has("suggest_risk_promot")){
                investAdvice = jData.optString("suggest_risk_promot");
            }else {
                investAdvice = jData.optString("invest_advice");
            }
            investTime = jData.optString("en_invest_term");
            investKind = jData.optString("en_invest_kind");
            expectedIncome = jData.optString("en_expected_income");
            tip = jData.optString("tips");
            // optInt gives 0 for a missing or non-numeric "count".
            testCount = jData.optInt("count");
            suitDetail = jData.optString("suit_detail");
            mNotice = jData.optString("buy_product");
            chooseA = jData.optInt("is_choose_a");
            // Only the value "1" (string or number, since optString converts it) marks the result
            // forbidden; a missing key falls back to "0".
            isForbidden = "1".equals(jData.optString("is_forbidden", "0"));
            riskTip = jData.optString("risk_tip");
            riskContent = jData.optString("risk_content");
            wlSuitConfirmTip = jData.optString("suit_confirm_tip");
            wlSuitConfirmContent = jData.optString("suit_confirm_content");
            // A list is created only when the array exists and is non-empty, so the getters can
            // return null. Entries that are not JSON objects are skipped, so a list can be shorter
            // than its array.
            JSONArray jArray = jData.optJSONArray("protocal");
            if (jArray != null) {
                int size = jArray.length();
                if (size > 0) {
                    mEContracts = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        if (jArray.optJSONObject(i) != null) {
                            EContract eContract = new EContract();
                            eContract.initizlize(jArray.optJSONObject(i));
                            mEContracts.add(eContract);
                        }
                    }
                }
            }
            // Same rule as "protocal", filling the reveal contracts.
            JSONArray jArrayR = jData.optJSONArray("reveal_protocal");
            if(jArrayR != null){
                int size = jArrayR.length();
                if(size > 0 ){
                    mRevealEContracts = new ArrayList<>(size);
                    for(int i = 0; i < size; i++){
                        if(jArrayR.optJSONObject(i) != null){
                            EContract eContract = new EContract();
                            eContract.initizlize(jArrayR.optJSONObject(i));
                            mRevealEContracts.add(eContract);
                        }
                    }
                }
            }
            // Same rule again, filling the suitability contracts.
            JSONArray jSArray = jData.optJSONArray("suit_protocal");
            if (jSArray != null) {
                int size = jSArray.length();
                if (size > 0) {
                    mSuitEContracts = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        if (jSArray.optJSONObject(i) != null) {
                            EContract eContract = new EContract();
                            eContract.initizlize(jSArray.optJSONObject(i));
                            mSuitEContracts.add(eContract);
                        }
                    }
                }
            }
        }
    }

    public boolean isForbidden() {
        return isForbidden;
    }

    public void setExpectedIncome(String expectedIncome) {
        this.expectedIncome = expectedIncome;
    }

    /**
     * True when "buy_product" held a non-empty value.
     */
    public boolean showNotice() {
        return !TextUtils.isEmpty(mNotice);
    }

    public boolean showPinanPromiseDialog() {
        // True for risk levels 1, 2 and 3, including the default of 1.
        return (corpRiskLevel == 1 || corpRiskLevel == 2 || corpRiskLevel == 3);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public String toString() {
        // Returns the exact JSON passed to initizlize, or the default Object text if initizlize
        // never ran.
        if (mDataObj != null) {
            return mDataObj.toString();
        }
        return super.toString();
    }
}
