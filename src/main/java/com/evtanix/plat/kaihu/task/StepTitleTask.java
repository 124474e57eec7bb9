/*
 * Records the current account-opening step in local history without any network request. For task
 * type 39 in state 0, execute calls saveLocalInfo. That method skips activity brokers, saves the
 * broker id to history and, when currStep resolves to a title, stores that title and the step in
 * HistoryDbManager. currStep is matched first against the localized titles, then against action
 * codes ignoring case.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.database.HistoryDbManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;

import app.net.task.Task;
import app.net.task.TaskManager;

public class StepTitleTask extends Task {
    private static final String TAG = StepTitleTask.class.getSimpleName();
    private String currStep;
    private Context context;

    /**
     * Parallel to actions: index i in both arrays describes the same step, so the two must keep
     * the same length (27) and order. Some title ids repeat for different actions.
     */
    int[] titleIds = new int[]{R.string.kaihu_phone_code_title, R.string.kaihu_page_identity_title, R.string.kaihu_info_confirm_title, R.string.kaihu_sales_department_title,
            R.string.kaihu_video_title, R.string.kaihu_cert_title, R.string.kaihu_risk_test_title, R.string.kaihu_sign_title, R.string.kaihu_open_account_title,
            R.string.kaihu_password_setting_title, R.string.kaihu_three_party_title, R.string.kaihu_return_visit_title, R.string.kaihu_check,
            R.string.kaihu_apply_result_title, R.string.kaihu_risk_test_result_title, R.string.kaihu_risk_disclosure, R.string.kaihu_posture,
            R.string.kaihu_risk_test_title, R.string.kaihu_return_visit_title, R.string.kaihu_step_video_result, R.string.kaihu_add_face, R.string.kaihu_revenue,
            R.string.kaihu_confirmation, R.string.kaihu_research, R.string.kaihu_sendpicOther, R.string.kaihu_add_face,
            R.string.kaihu_liveIdentify};
    String[] actions = new String[]{"Register", "Sendpic", "updateClientInfo", "updateOpenBranch", "reqVideo", "certinstall", "uploadTestpaper", "AgreementSign",
            "openStockAccount", "setPassword", "openThirdPartyAccount", "uploadRevisitpaper", "OpenAccountApply",
            "openAccountResult", "TestResult", "Riskbook", "pose", "Testpaper", "Revisitpaper", "videoResult", "Addface", "Revenue", "Confirmation",
            "research", "sendpicOther", "addface", "liveIdentify"};
    /**
     * Refilled by fillTitles on each getTitle call so findTitleIndex can compare against localized
     * text.
     */
    String[] titles = new String[titleIds.length];
    private int state;

    protected StepTitleTask(int taskType, TaskManager mTaskManager) {
        super(taskType, mTaskManager);
    }

    public static StepTitleTask create(TaskManager mTaskManager, String currStep, Context context) {
        StepTitleTask task = new StepTitleTask(39, mTaskManager);
        task.currStep = currStep;
        task.state = 0;
        task.context = context;
        return task;
    }

    /**
     * Returns the first index whose action equals code ignoring case, or -1 for an empty or
     * unknown code. Example: "testpaper" matches index 17, whose title id is the risk test title,
     * as for "uploadTestpaper" at index 6.
     */
    private int findActionIndex(String code) {
        int index = -1;
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < actions.length; i++) {
                if (code.equalsIgnoreCase(actions[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Exact, case-sensitive match; when titles repeat, the first index wins, which gives the same
     * string anyway.
     */
    private int findTitleIndex(String code) {
        int index = -1;
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < titles.length; i++) {
                if (code.equals(titles[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Does nothing for an activity broker. History is written only when a title was resolved.
     */
    private void saveLocalInfo(String realName) {
        if (QsMgr.getQs(context).isActivityBroker()) {
            return;
        }
        String currQsId = QsMgr.getQsId(context);
        CommonUtil.saveQsHistory(context, realName, currQsId);
        HistoryDbManager manager = HistoryDbManager.getInstance(context);
        String step = getTitle();
        if (!TextUtils.isEmpty(step)) {
            manager.updateStep(realName, currQsId, step, currStep);
        }
    }

    private String getTitle() {
        String title = "";
        fillTitles();
        if (!TextUtils.isEmpty(currStep)) {
            // Trimming updates the field itself, so the trimmed step is what saveLocalInfo later
            // stores.
            currStep = currStep.trim();
        }

        int index = findTitleIndex(currStep);
        if (index == -1) {
            index = findActionIndex(currStep);
        }
        if (index != -1) {
            title = context.getString(titleIds[index]);
        }

        return title;
    }

    private void fillTitles() {
        for (int i = 0; i < titleIds.length; i++) {
            titles[i] = context.getString(titleIds[i]);
        }
    }

    @Override
    protected void execute() throws Exception {
        if (getTaskType() == 39 && state == 0) {
            // History is saved with an empty real name.
            saveLocalInfo("");
        }
    }

}
