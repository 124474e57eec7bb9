/*
 * Loads return-visit questions from the server into a checkable list, blocks submission while any
 * chosen answer is wrong, and submits all answers as one encoded string. One lazily created
 * callback serves both requests. A List response is the question set; any other response means the
 * answers were accepted, and finishReturnVisit ends the step. The questions field is the state
 * every check reads, so nothing can be validated or submitted until it has loaded.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.ReturnVisitQuestion;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import net.http.task.callback.AccountRequest;

import java.util.ArrayList;
import java.util.List;

public class ReturnVisitActi extends BaseActivity {
    List<ReturnVisitQuestion> questions;
    private AccountManager2 manager;
    ListView questionListView;
    /**
     * Holds the id of the latest question request only.
     */
    int taskId;


    private AccountRequest submitCallback;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.kh_acti_return_visit);
        registerHomeReceiver();
        String title = getString(R.string.return_visit);
        setMidText(title);
        setBackType(4);
        setRightClickType(3);

        AccountManager2.getInstance(that).recordPageTitle(null, title);
        questionListView = (ListView) findViewById(R.id.et_return_question);
        clickReload();
    }

    @Override
    public void clickReload() {
        // The manager is fetched here, and the submit in onClick uses it, so clickReload must run
        // before any submit; initView calls it for that reason.
        manager = AccountManager2.getInstance(that);
        taskId = manager.requestReturnVisitQuestions(getSubmitCallback());
        addTaskId(taskId);
        // The loading pager stays up until a non-empty question list arrives.
        showLoadingPager(R.string.acquiring_question);
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_wjhf");
    }

    private AccountRequest getSubmitCallback() {
        if (submitCallback == null) {
            submitCallback = new AccountRequest(that) {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object response, String rawData) {
                    super.onSuccess(response, rawData);
                    // 获取问题的结果是问题列表，提交答案成功后进入下一步
                    if (response instanceof List) {
                        questions = (List<ReturnVisitQuestion>) response;
                        if (!questions.isEmpty() && questionListView != null) {
                            ReturnVisitCheckAdapter adapter = new ReturnVisitCheckAdapter(questions, that);
                            questionListView.setAdapter(adapter);
                            questionListView.setSelected(false);
                            hideLoadingPager();
                        }
                    } else {
                        finishReturnVisit();
                    }
                }
            };
        }
        return submitCallback;
    }

    /**
     * Reports the step as "revisit" first. In a flow opened for a result, result code 100 goes
     * back to the caller; otherwise the next page in the flow is opened. Either way the activity
     * closes.
     */
    final void finishReturnVisit() {
        reportKhStep("revisit");
        if (AccountManager.isOpenedForResult(that)) {
            that.setResult(100);
        } else {
            goPopNextCls();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        // Only the view with this id submits; every other click stops after the base class
        // handling.
        if (2131165613 != id) {
            return;
        }

        List<ReturnVisitQuestion> list = getWrongQuestions();

        // null means the questions have not loaded yet, so the click is ignored.
        if (list == null) {
            return;
        }

        if (!list.isEmpty()) {
            showErrorDialog(buildWrongQuestionNumbers());
            onEventWithQsName("kh_btn_return_visit_error_confirm");
            return;
        }

        // Keeps a second submit from starting while one is still running.
        if (isProgressIng()) {
            Logger.log("ReturnVisitActi", "isProgress");
            return;
        }

        showProgressDialog(R.string.submit_answer_hint);
        // The response arrives at the same callback and, not being a List, finishes the step.
        addTaskId(manager.submitReturnVisitAnswers(getSubmitCallback(), buildAnswerString()));

        onEventWithQsName("g_click_wjhf_next");
    }

    /**
     * The wrong question numbers fill the %s in the message template.
     */
    private void showErrorDialog(String wrongNumberList) {
        ConfirmDialog dialog = new ConfirmDialog(that, true);
        String content = String.format("\u60a8\u9009\u62e9\u7684\u7b2c%s\u9898\u4e0d\u7b26\u5408\u8bc1\u76d1\u4f1a\u89c4\u5b9a\u7684\u5f00\u6237\u8981\u6c42\uff0c\u8bf7\u60a8\u9009\u62e9\u6b63\u786e\u7b54\u6848",
                wrongNumberList);
        dialog.setMessage(content);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (questions != null) {
            questions.clear();
            questions = null;
        }
    }

    @Override
    protected void onHomeAction() {
        super.onHomeAction();
        onEventWithQsName("returnVisitBackground");
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_wjhf_btn_back");
    }

    /**
     * 返回错误的问题
     *
     * @return arrays
     */
    private List<ReturnVisitQuestion> getWrongQuestions() {
        // null and empty mean different things: null means not loaded, empty means every answer is
        // right. onClick handles the two cases differently.
        if (questions == null) {
            return null;
        }

        List<ReturnVisitQuestion> array = new ArrayList<ReturnVisitQuestion>();
        for (ReturnVisitQuestion question : questions) {
            if (!question.isRight()) {
                array.add(question);
            }
        }
        return array;
    }

    /**
     * 提示的时候，返回错误问题的序号
     *
     * @return string
     */
    private String buildWrongQuestionNumbers() {
        // Numbers are one-based list positions, so wrong answers at indexes 0 and 2 give "1,3".
        // The method is only called when at least one answer is wrong, so a trailing comma always
        // exists and is removed.
        StringBuilder wrongQuestion = new StringBuilder();
        for (int index = 0; index < questions.size(); index++) {
            ReturnVisitQuestion question = questions.get(index);
            if (!question.isRight()) {
                wrongQuestion.append(index + 1);
                wrongQuestion.append(",");
            }
        }
        if (wrongQuestion.lastIndexOf(",") == wrongQuestion.length() - 1) {
            wrongQuestion.deleteCharAt(wrongQuestion.length() - 1);
        }

        return wrongQuestion.toString();
    }


    /**
     * 将提交的答案组成字符串
     *
     * @return string
     */
    private String buildAnswerString() {
        // Each question adds "no&answer|". Questions 1 and 2 answered A and B give "1&A|2&B|", and
        // the trailing separator is kept.
        StringBuilder builder = new StringBuilder();
        int count = questions.size();
        for (int i = 0; i < count; i++) {
            ReturnVisitQuestion question = questions.get(i);

            builder.append(question.getQuestionNo());
            builder.append("&");
            builder.append(question.getCheckedAnswer());
            builder.append("|");
        }

        return builder.toString();
    }


}
