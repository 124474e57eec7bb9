/*
 * Parses a risk-assessment questionnaire from one JSON object. initizlize turns each entry of the
 * "resultList" array into a RiskQuestion through that class's own initizlize, then stores the
 * tips, display text, paper id, age and degree code for the getters.
 */
package com.evtanix.plat.kaihu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskQuestionWrap implements JsonSerializable {

    List<RiskQuestion> mRiskQuestions;
    String showContent;
    String tips;
    String paperId;
    String age;
    String degree;

    public String getAge() {
        return age;
    }

    public String getDegree() {
        return degree;
    }

    public String getShowContent() {
        return showContent;
    }

    public String getTips() {
        return tips;
    }

    public String getPaperId() {
        return paperId;
    }

    public List<RiskQuestion> getRiskQuestions() {
        return mRiskQuestions;
    }

    @Override
    public void initizlize(JSONObject data) throws JSONException {
        // "resultList" is required: getJSONArray throws JSONException when it is absent or not an
        // array, so the method stops before any field is set; the other keys use optString, which
        // gives "" when missing.
        JSONArray resultList = data.getJSONArray("resultList");
        this.tips = data.optString("tips");
        this.showContent = data.optString("showContent");
        this.paperId = data.optString("paper_id");
        mRiskQuestions = new ArrayList<RiskQuestion>();
        for(int i = 0, size = resultList.length(); i < size; i++){
            RiskQuestion q = new RiskQuestion();
            q.initizlize(resultList.optJSONObject(i));
            mRiskQuestions.add(q);
        }
        age = data.optString("age");
        degree = data.optString("degree_code");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }
}
