/*
 * Runs the risk questionnaire by loading questions, showing them in one of three fragment types,
 * submitting answers and opening the result page. Each callback message picks its step: one splits
 * the questions into those shown and the rest, one carries the result to show, and one stores a
 * state pair for the detail fragment. Fragments are stacked with replace plus addToBackStack, and
 * clickBack pops them until one is left. A new intent reloads the questions and again drops three
 * listed activities from the activity stack.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.util.Pair;
import android.view.View;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.RiskResultActi;
import com.evtanix.plat.kaihu.fragment.RiskCheckFragment;
import com.evtanix.plat.kaihu.fragment.RiskDetailFragment;
import com.evtanix.plat.kaihu.fragment.RiskNormalFragment;
import com.evtanix.plat.kaihu.fragment.RiskTestFragment;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.model.RiskQuestion;
import com.evtanix.plat.kaihu.model.RiskResult;
import com.dalvavex.szt.activity.LivingBerforActi;

import java.util.ArrayList;
import java.util.List;

/**
 * 风险测评
 */
public class RiskTestActi extends BaseActivity {
    private TaskCallback callback;
    /**
     * Id of the question query. handleError compares against it to choose the error pager over
     * just closing the dialog.
     */
    private int requestId;

    private Analytics taskManager;
    private List<RiskQuestion> allQuestions;
    /**
     * Questions flagged by isRiskTestQuestion, which are handed to the fragment that is shown.
     */
    private List<RiskQuestion> selectedQuestions;
    /**
     * The remaining questions, returned by getQuestions. Null until the first query result
     * arrives.
     */
    private List<RiskQuestion> unselectedQuestions;

    /**
     * Set by the 4099 message. It reaches the detail fragment only if that message came before the
     * question list, otherwise null is passed.
     */
    private Pair riskState;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.page_risk_test);
        setBackType(1);
        setTitleBarVisible(View.GONE);

        taskManager = Analytics.getInstance(that);
        taskManager.setPageTitle(null, getString(R.string.risk_test_title));

        clickReload();

        registerExcludedActivities();
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_fxcp");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloading adds a new fragment on top of the existing back stack instead of clearing it.
        clickReload();
        registerExcludedActivities();
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_fxcp_btn_back");
    }

    private void registerExcludedActivities() {
        ActivityStack stack = ActivityStack.getInstance();
        stack.removeActivity(LivingBerforActi.class.getName());
        stack.removeActivity(VideoBeforeActi.class.getName());
        stack.removeActivity(QsDetailActi.class.getName());
    }

    private TaskCallback getCallback() {
        if (callback == null) {
            callback = new ContextTaskCallback(that) {
                @Override
                public void handleMessage(int what, int arg, Object obj) {
                    // The dialog is closed for every message before the switch, including the
                    // state message.
                    dismissProgressDialog();

                    switch (what) {
                        case 4097:
                            if (obj instanceof List) {
                                allQuestions = (List<RiskQuestion>) obj;

                                selectedQuestions = new ArrayList<>();
                                unselectedQuestions = new ArrayList<>();
                                // Each question goes into exactly one list, e.g. 10 questions with
                                // 7 flagged give 7 selected and 3 unselected.
                                for (RiskQuestion question : allQuestions) {
                                    if (question.isRiskTestQuestion()) {
                                        selectedQuestions.add(question);
                                    } else {
                                        unselectedQuestions.add(question);
                                    }
                                }

                                // The retest flag takes precedence, then the detail flag, with the
                                // normal fragment as the fallback.
                                if (DeviceUtil.isRiskRetestEnabled(RiskTestActi.this.getContext())) {
                                    showFragment(RiskCheckFragment.newInstance(RiskTestActi.this, selectedQuestions));
                                } else if (DeviceUtil.isRiskDetailEnabled(RiskTestActi.this.getContext())) {
                                    showFragment(RiskDetailFragment.newInstance(RiskTestActi.this, selectedQuestions, riskState));
                                } else {
                                    showFragment(RiskNormalFragment.newInstance(RiskTestActi.this, selectedQuestions));
                                }
                            }
                            break;
                        case 4098:
                            if (obj instanceof RiskResult) {
                                RiskResult result = (RiskResult) obj;
                                Intent resultIntent = new Intent(that, RiskResultActi.class);
                                // The result travels as its string form under the "riskResult"
                                // key.
                                resultIntent.putExtra("riskResult", result.toString());
                                goTo(resultIntent);
                            }
                            break;
                        case 4099:
                            if(obj instanceof Pair){
                                riskState = (Pair) obj;
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void handleError(int what, int arg, Object obj) {
                    super.handleError(what, arg, obj);
                    // A failed load shows the error pager, and any other failure just closes the
                    // dialog.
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

    /**
     * Each call adds one back-stack entry, which clickBack counts.
     */
    public void showFragment(RiskTestFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Covers allQuestions, not just the selected ones, as "questionNo&answer|" per question with a
     * trailing pipe.
     */
    private String buildAnswersParam() {
        StringBuilder builder = new StringBuilder();
        for (RiskQuestion question : allQuestions) {
            builder.append(question.getQuestionNo()).append("&").append(question.getAnswerStr()).append("|");
        }
        return builder.toString();
    }

    @Override
    public void clickReload() {
        requestId = taskManager.queryRiskQuestions(getCallback());
        addTaskId(requestId);
        showProgressDialog(R.string.risk_test_query);
    }

    /**
     * Shows the upload dialog first. The 4098 reply then opens the result page.
     */
    public void submitAnswers() {
        showProgressDialog(R.string.risk_uploading);
        addTaskId(taskManager.submitRiskAnswers(getCallback(), buildAnswersParam()));
        onEventWithQsName("g_click_fxcp_btn_next");
    }

    /**
     * With 2 entries one fragment is popped, and with 0 or 1 the page itself goes back.
     */
    @Override
    public void clickBack() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();    // 获得返回键栈内的Fragment数目
        if (count <= 1) {  // 如果栈内只有0个或1个Fragment 则直接退出
            super.clickBack();
        } else {
            manager.popBackStack();   // 退回到上一个Fragment
        }
    }

    /**
     * Returns only the unselected questions, or null before they have loaded.
     */
    public List<RiskQuestion> getQuestions() {
        return unselectedQuestions;
    }
}
