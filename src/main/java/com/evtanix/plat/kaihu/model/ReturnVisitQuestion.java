/*
 * Holds one follow-up visit question parsed from JSON: its number, kind, text, standard answer,
 * warning and options. initizlize turns each key of "answer_content" into an Answer, sorts the
 * answers by numeric id, and preselects the standard answer when auto-check is on. Callers can
 * change the choice through setCheckedAnswer, and isRight compares it with the standard answer.
 */
package com.evtanix.plat.kaihu.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回访问题
 */
public class ReturnVisitQuestion implements JsonSerializable {

    public static class Answer implements Comparable<Answer> {
        public String id;//选项id
        public String content;//选项显示内容

        /**
         * Orders by id read as a long, so "2" sorts before "10"; for example "3" against "10"
         * returns -7. A null id on the other side returns 1, a null own id returns -1, and a
         * non-numeric id throws NumberFormatException.
         */
        @Override
        public int compareTo(@NonNull Answer anwswer) {
            if (anwswer.id == null) {
                return 1;
            }
            if (id == null) {
                return -1;
            }
            return (int) (Long.valueOf(id) - Long.valueOf(anwswer.id));
        }
    }


    /** 题号 */
    private int questionNo;

    /** 题类 */
    private String questionKind;

    /** 题干 */
    private String questionContent;

    /** 标准答案 */
    private String defaultAnswer;

    /** 所选答案 */
    private String checkedAnswer;

    /** 答案内容 */
    private List<Answer> answers = new ArrayList<Answer>(3);

    /** 警告内容 */
    private String warnTip;

    public List<Answer> getAnswers() {
        return answers;
    }

    /** 是否选对答案 */
    public boolean isRight() {
        // Needs a non-empty chosen answer. An empty standard answer accepts any choice; otherwise
        // the two must match, so standard "1" with chosen "2" gives false.
        return !TextUtils.isEmpty(checkedAnswer) &&
                (TextUtils.isEmpty(defaultAnswer) || defaultAnswer.equals(checkedAnswer));
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public String getQuestionKind() {
        return questionKind;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public String getDefaultAnswer() {
        return defaultAnswer;
    }

    public String getCheckedAnswer() {
        return checkedAnswer;
    }

    public void setCheckedAnswer(String checkedAnswer) {
        this.checkedAnswer = checkedAnswer;
    }

    public String getWarnTip() {
        return warnTip;
    }

    // 是否自动赋值已选答案,默认true
    private boolean autoCheck = true;
    public boolean isAutoCheck() {
        return autoCheck;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        if(jsonObject != null) {
            questionNo = jsonObject.optInt("question_no");
            questionKind = jsonObject.optString("question_kind");
            questionContent = jsonObject.optString("question_content");
            defaultAnswer = jsonObject.optString("default_answer");
            warnTip = jsonObject.optString("wran_tip");
            autoCheck = jsonObject.optBoolean("auto_check", true);

            // "answer_content" must be a JSON object, or keys() is called on null. Options are
            // appended to the existing list, so a second call adds them again.
            JSONObject answerContent = jsonObject.optJSONObject("answer_content");
            Iterator<String> it = answerContent.keys();

            while (it.hasNext()) {
                String key = it.next();
                Answer answer = new Answer();
                answer.id = key;
                answer.content = answerContent.optString(key);
                answers.add(answer);
            }

            // JSONObject key order is not fixed, so sorting gives a stable option order by numeric
            // id.
            Collections.sort(answers);

            if (autoCheck) {
                //初始值设置为标准答案，用户可以更改
                checkedAnswer = defaultAnswer;
            }

        }
    }
}
