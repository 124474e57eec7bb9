/*
 * Loads the return-visit questions on start and shows them in a list. On the next button it either
 * lists the questions whose chosen answer is not accepted or submits all answers. A query result
 * stores the question list and sets the adapter, and a submit result leaves the page through
 * finishAfterSubmit. Errors from the query show the error pager, while other errors only close the
 * progress dialog. A home-key receiver is registered in initView and unregistered in onDestroy.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.ReturnVisitAdapter;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.ReturnVisitQuestion;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户回访
 */
public class ReturnVisitActi extends BaseActivity {
    /**
     * Id of the latest question query. handleError compares against it to tell a failed load from
     * a failed submit.
     */
    private int requestId;
    private ListView listView;
    /**
     * Null until the query result arrives, and cleared and nulled again in onDestroy.
     */
    private List<ReturnVisitQuestion> questions;
    private TaskCallback callback;
    private Analytics taskManager;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.page_return_visit);
        registerHomeReceiver();

        String title = getString(R.string.return_visit_title);
        setMidText(title);
        setBackType(1);
        setRightClickType(3);
        Analytics.getInstance(that).setPageTitle(null, title);

        listView = (ListView) findViewById(R.id.lv_question);

        // The first load goes through the same path as a reload. It also sets taskManager, which
        // onClick needs for submitting.
        clickReload();
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_wjhf");
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_wjhf_btn_back");
    }

    @Override
    public void onDestroy() {
        unregisterHomeReceiver();
        super.onDestroy();
        if (questions != null) {
            questions.clear();
            questions = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.next_btn == id) {
            // A null result means the questions have not loaded yet, so the click does nothing.
            List<ReturnVisitQuestion> unanswered = getUnansweredQuestions();

            if (unanswered != null) {
                if (unanswered.isEmpty()) {
                    // Stops a second submit while the upload dialog is still showing.
                    if (isProgressIng()) {
                        Logger.debug("ReturnVisitActi", "isProgress");
                    } else {
                        showProgressDialog(R.string.return_visit_uploading);
                        String answer = buildAnswersParam();
                        addTaskId(taskManager.submitReturnVisit(getCallback(), answer));
                        onEventWithQsName("g_click_wjhf_next");
                    }
                } else {
                    // For example, if questions 2 and 5 are not accepted, the dialog names "2,5".
                    showUnansweredDialog(getUnansweredNumbers());
                    onEventWithQsName("kh_btn_return_visit_error_confirm");
                }
            }
        }
    }

    /**
     * Collects the one-based positions of questions whose isRight is false, comma-separated, and
     * drops the trailing comma. It is only called when at least one question failed, so at least
     * one number is appended.
     */
    private String getUnansweredNumbers() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < questions.size(); i++) {
            boolean answered = questions.get(i).isRight();
            if (!answered) {
                sb.append(i + 1).append(",");
            }
        }
        if (sb.lastIndexOf(",") == sb.length() - 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private void showUnansweredDialog(String questionNums) {
        ConfirmDialog dialog = new ConfirmDialog(that, true);
        dialog.setMessage(String.format("您选择的第%s题不符合证监会规定的开户要求，请您选择正确答案", questionNums));
        dialog.show();
    }

    // 获取答案不符合要求的题目
    private List<ReturnVisitQuestion> getUnansweredQuestions() {
        List<ReturnVisitQuestion> unanswered = null;

        if (questions != null) {
            unanswered = new ArrayList<>();
            for (ReturnVisitQuestion question : questions) {
                if(!question.isRight()){
                    unanswered.add(question);
                }
            }
        }
        return unanswered;
    }

    /**
     * Joins each question as "questionNo&checkedAnswer|" and keeps the final pipe, e.g. numbers 1
     * and 2 with answers A and B give "1&A|2&B|".
     */
    private String buildAnswersParam() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < questions.size(); i++) {
            ReturnVisitQuestion question = questions.get(i);
            builder.append(question.getQuestionNo()).append("&").append(question.getCheckedAnswer()).append("|");
        }
        return builder.toString();
    }


    private TaskCallback getCallback() {
        if (callback == null) {
            callback = new ContextTaskCallback(that) {
                @Override
                public void handleMessage(int what, int arg, Object obj) {
                    switch (what) {
                        // The adapter gets the same list object that validation and
                        // buildAnswersParam read later.
                        case 5377:
                            dismissProgressDialog();
                            if (obj instanceof List) {
                                questions = (List<ReturnVisitQuestion>) obj;
                                listView.setAdapter(new ReturnVisitAdapter(that, questions));
                            }
                            break;
                        case 5379:
                            finishAfterSubmit();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void handleError(int what, int arg, Object obj) {
                    super.handleError(what, arg, obj);
                    // A failed load gets the error pager so the user can reload. A failed submit
                    // only closes the dialog so the button can be pressed again.
                    if (arg == requestId) {
                        showErrorPager(obj);
                    } else {
                        dismissProgressDialog();
                    }
                }
            };
        }
        return callback;
    }

    private void finishAfterSubmit() {
        // In result mode the caller receives result code 100 instead of being navigated onward.
        if (DeviceUtil.isResultMode(that)) {
            that.setResult(100);
        } else {
            Class<?> prev = ActivityStack2.getInstance(that)
                    .getPreviousClass(this.getClass());
            // Returns to the apply-result page when that is the activity below this one on the
            // stack, otherwise moves on to the next step.
            if (prev == ApplyResultActi.class) {
                Intent goApplyResult = ApplyResultActi.createIntent(that, true);
                goTo(goApplyResult);
            } else {
                goPopNextCls();
            }
        }
        finish();
    }

    @Override
    public void clickReload() {
        // Assigned here before the query so later submits can use it.
        taskManager = Analytics.getInstance(that);
        requestId = taskManager.queryReturnVisit(getCallback(), "1");
        addTaskId(requestId);
        showLoadingPager(R.string.return_visit_geting);
    }

    @Override
    protected void onHomeAction() {
        super.onHomeAction();
        onEventWithQsName("returnVisitBackground");
    }
}
