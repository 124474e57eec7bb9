/*
 * Models one questionnaire question parsed from JSON, with its answers held as Answer objects
 * sorted by numeric answer number. initizlize pre-checks the default answer, with default_answer
 * overriding question_answer, and gives each answer a mutex group index from mutex_answer. It
 * resets the operation type to "0" when no answer matches the default. Callers then toggle answers
 * through setMultAnswerChecked and read the checked state back through getAnswerStr,
 * getCheckedAnswer and getCheckAnswerIndex. isEnable and needTip depend on the operation type;
 * isMulti and isSingle depend on question_kind.
 */
package com.evtanix.plat.kaihu.model;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷
 */
public class RiskQuestion implements JsonSerializable {

    public static final String RISK_TASK_MODULE = "0";//风险测评任务
    public static final String INVEST_TASK_MODULE = "1";//投资分析任务

    /**
     * Null until initizlize finds answer_content, which is why every reader below checks for null.
     */
    private List<Answer> answersList;
    private String confirmText;
    private Answer defaultAnswer;

    private String mOperationType;
    private String questionContent;
    private String questionKind;
    private String questionModule;
    private String questionNo;
    private String questionType;

    public Answer getAnswer(int position) {
        // A position at or past the end returns null instead of throwing; a negative position
        // reaches get and throws.
        if (answersList == null || position >= answersList.size()) {
            return null;
        } else {
            return answersList.get(position);
        }
    }

    public int getAnswerCount() {
        return answersList != null ? answersList.size() : 0;
    }

    public List<Answer> getAnswerList() {
        return answersList;
    }

    public String getAnswerStr() {
        // Joins the numbers of checked answers in sorted order with carets, e.g. checked answers 1
        // and 3 give "1^3", and none checked gives "".
        StringBuilder builder = new StringBuilder();
        if (answersList != null) {
            for (Answer a : answersList) {
                if (a.isChecked()) {
                    if (builder.length() != 0) {
                        builder.append("^");
                    }
                    builder.append(a.getAnswerNo());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Index of the first checked answer in sorted order, or -1 when there is none or no list.
     */
    public int getCheckAnswerIndex() {
        if (answersList != null) {
            int po = answersList.size();
            for (int i = 0; i < po; i++) {
                if (answersList.get(i).isChecked) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Returns only the first checked answer in sorted order, so a multi-choice question yields
     * just one.
     */
    public Answer getCheckedAnswer() {
        if (answersList != null) {
            for (Answer a : answersList) {
                if (a.isChecked()) {
                    return a;
                }
            }
        }
        return null;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public Answer getDefaultAnswer() {
        return defaultAnswer;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public String getQuestionKind() {
        return this.questionKind;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public String getQuestionType() {
        return questionType;
    }

    @Override
    public void initizlize(JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }
        questionNo = obj.optString("question_no");
        questionKind = obj.optString("question_kind");
        questionContent = obj.optString("question_content");
        questionType = obj.optString("question_type");

        // A missing module defaults to "0", the same as RISK_TASK_MODULE, so isRiskTestQuestion
        // returns true.
        questionModule = obj.optString("question_module", "0");

        String defAnswer = obj.optString("question_answer");
        String tempDef = obj.optString("default_answer");
        mOperationType = obj.optString("question_operation_type", "0");
        confirmText = obj.optString("confirm_text");

        // A non-empty default_answer replaces question_answer, e.g. question_answer "2" with
        // default_answer "3" pre-checks answer 3.
        if (!TextUtils.isEmpty(tempDef)) {
            defAnswer = tempDef;
        }

        Logger.debug("RiskQues", "defAnswer " + defAnswer);
        JSONArray eAnswer = obj.optJSONArray("mutex_answer");

        JSONObject answerContent = obj.optJSONObject("answer_content");
        if (answerContent != null) {
            answersList = new ArrayList<>();
            // JSON key order is not guaranteed, so the list is sorted after the loop.
            Iterator<String> keys = answerContent.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                String value = answerContent.getString(key);
                Answer a = new Answer(key, value);
                // Keys are matched as strings, so a default of "1" does not match an answer key
                // "01".
                if (key.equals(defAnswer)) {
                    a.setDefaultAns();
                    a.setChecked(true);
                    defaultAnswer = a;
                }
                // mutex_answer is a list of groups, each a list of answer numbers. An answer gets
                // the index of the last group that contains it and keeps 0 when no group does, so
                // group 0 and ungrouped answers share type 0.
                if (eAnswer != null) {
                    int len = eAnswer.length();
                    if (len != 0) {
                        JSONArray temp;
                        for (int i = 0; i < len; i++) {
                            temp = (JSONArray) eAnswer.get(i);
                            int size = temp.length();
                            for (int j = 0; j < size; j++) {
                                if (key.equals((String) temp.get(j))) {
                                    a.setType(i);
                                }
                            }
                        }
                    }
                }
                answersList.add(a);
            }
            // Sorted with Answer.compareTo, which orders by integer answer number.
            Collections.sort(answersList);
        }

        // When no answer matched the default, the type is reset so isEnable returns true and
        // needTip returns false.
        if (defaultAnswer == null) {
            mOperationType = "0";
        }
    }

    /**
     * 判断问题是否有选中
     *
     * @return 是否有答案被选中
     */
    public boolean isAnswerChecked() {
        if (answersList != null) {
            for (Answer a : answersList) {
                if (a.isChecked) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEnable(){
        // Only operation type "1" disables the question; any other value, including the default
        // "0", leaves it enabled.
        return !"1".equals(mOperationType);
    }

    public boolean isMulti(){
        return "1".equals(questionKind);
    }

    public boolean isRiskTestQuestion(){
        return RISK_TASK_MODULE.equals(questionModule);
    }

    public boolean isSingle(){
        return "0".equals(questionKind);
    }

    public boolean needTip(){
        // Requires type "2", a matched default answer and a non-empty confirm text; a missing part
        // means no tip is shown.
        return "2".equals(mOperationType)
                && defaultAnswer != null && !TextUtils.isEmpty(confirmText);
    }

    /**
     * Changes only the answer at position, and the other answers keep their state; an out-of-range
     * position changes nothing.
     */
    public void setMultAnswerChecked(int position, boolean checked){
        if (answersList != null) {
            int size = answersList.size();
            for(int i = 0; i < size; i++){
                if(i == position){
                    answersList.get(i).setChecked(checked);
                }
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public static class Answer implements Comparable<Answer> {

        String answerContent;
        String answerNo;

        /**
         * Index of the mutex_answer group that contains this answer, or 0 when no group does.
         */
        int type;

        boolean isChecked;
        boolean isDefalutAns;

        public Answer(String no, String content) {
            answerNo = no;
            answerContent = content;
        }

        /**
         * A number that is not numeric yields -1 after printing the stack trace, so such answers
         * sort before any non-negative number.
         */
        private int noToInt(String str) {
            int no = -1;
            try {
                no = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return no;

        }

        public String getAnswerContent() {
            return answerContent;
        }

        public String getAnswerNo() {
            return answerNo;
        }

        public int getType() {
            return type;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public boolean isDefaultAns() {
            return isDefalutAns;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public void setDefaultAns() {
            isDefalutAns = true;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUnDefaultAns() {
            isDefalutAns = false;
        }

        @Override
        public int compareTo(Answer ano) {
            int aNo = noToInt(answerNo);
            int bNo = noToInt(ano.answerNo);

            // Compares numerically, so "10" sorts after "9", unlike a text comparison; two answers
            // that both fail to parse compare as equal.
            return (aNo > bNo ? 1 : (aNo < bNo ? -1 : 0));
        }
    }
}
