/*
 * Lets the user pick the branch (营业部) for the account application and sends that choice to the
 * server. initView builds the views, chooses a channel-specific tip and starts loadBranches, whose
 * reply arrives at the task handler from getBranchHandler. That handler preselects a branch when
 * the list has a single entry or the server names a default. selectBranch then shows the branch's
 * name and address and unlocks the next button. Tapping the branch text opens a picker over the
 * loaded list, and tapping next submits the selected id; the success reply, on the same handler,
 * saves name and code before goToNextPage routes onward.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.base.task.BaseTaskHandler;
import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.AccountPrefs;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.ApplyRequest;
import com.evtanix.plat.kaihu.model.BranchInfo;
import com.evtanix.plat.kaihu.view.ListPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 选择营业部
 */
public class SalesDepartmentActi extends BaseActivity {

    /**
     * 渠道号列表，命中时显示通用营业部提示
     */
    private static final String[] otherBranchIds = {"339n", "339", "23n", "23", "33d", "33", "22", "22n", "36", "186", "100", "65",
            "96", "85", "327", "30", "12", "75", "340", "340n", "41", "99", "59", "13", "1313", "13n", "123", "347", "89"};

    /**
     * Besides showing the chosen name, this text is the click target that opens the branch picker
     * in onClick.
     */
    private TextView tvSalesDepartment;//营业部
    private TextView tvAddress;//营业部地址
    private TextView tvSalesDepartmentTip;//营业部提示说明
    private LinearLayout layoutYybAddress;//营业部布局
    private LockableButton btnNextStep;//下一步

    /**
     * Null until selectBranch runs; onClick refuses to submit while it is null, and the
     * submit-success branch of the handler reads its name and code.
     */
    private BranchInfo selectedBranch;//已选择的营业部
    /**
     * Filled only by the branch-list reply; it stays null before that reply and after onDestroy,
     * and showBranchPicker ignores a null list.
     */
    private List<BranchInfo> branchList;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.page_sales_department);
        String title = getString(R.string.sales_department_title);
        setMidText(title);
        setRightClickType(3);
        Analytics.getInstance(that).recordPage(null, title);
        initViews();
        // Runs after initViews because the reply handler writes into the views that initViews
        // looks up.
        loadBranches();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, not just the first display.
        onEventWithQsName("g_page_branch");
    }

    private void initViews() {
        tvSalesDepartment = (TextView) findViewById(R.id.tv_sales_department);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvSalesDepartmentTip = (TextView) findViewById(R.id.tv_sales_department_tip);
        layoutYybAddress = (LinearLayout) findViewById(R.id.yyb_address_layout);
        tvSalesDepartment.setOnClickListener(this);

        btnNextStep = (LockableButton) findViewById(R.id.btn_next_step);
        // Stays locked until selectBranch enables it, so next cannot be pressed before a branch is
        // chosen.
        btnNextStep.disable();

        //设置营业部提示信息
        String tip = "";
        // Only one tip is chosen: the four device checks run in this order and the first true one
        // wins, and the channel list is consulted only when none of them match.
        if (DeviceUtil.isCf(that)) {
            tip = getString(R.string.cf_sales_department_tip);
        } else if (DeviceUtil.isYt(that)) {
            tip = getString(R.string.yt_sales_department_tip);
        } else if (DeviceUtil.isHx(that)) {
            tip = getString(R.string.hx_sales_department_tip);
        } else if (DeviceUtil.isHj(that)) {
            tip = getString(R.string.hj_sales_department_tip);
        } else {
            String channel = DeviceUtil.getQsId(that);
            if (Arrays.asList(otherBranchIds).contains(channel)) {
                tip = getString(R.string.oth_sales_department_tip);
            }
        }

        // An HX device ends with the tip hidden even though an HX tip string was picked above; an
        // empty tip, such as a channel not in the list, is hidden as well.
        if (TextUtils.isEmpty(tip) || DeviceUtil.isHx(that)) {
            tvSalesDepartmentTip.setVisibility(View.GONE);
        } else {
            tvSalesDepartmentTip.setVisibility(View.VISIBLE);
            tvSalesDepartmentTip.setText(tip);
        }
    }

    private TaskHandler branchHandler;

    /**
     * Created once and reused, so the branch-list load and the branch submit both reply here and
     * are told apart by the message code.
     */
    private TaskHandler getBranchHandler() {
        if (branchHandler == null) {
            branchHandler = new BaseTaskHandler(that) {

                @Override
                public void handleMessage(int what, int arg1, Object obj) {
                    // The progress dialog is dismissed for every message, whichever request it
                    // answers.
                    dismissProgressDialog();
                    // Message 2561 answers loadBranches; a Map reply carries the list under
                    // "resultList" and the default id under "qs_default_branch". Any other reply
                    // leaves branchList as it was and branchId empty.
                    if (what == 2561) {
                        String branchId = "";
                        if (obj instanceof Map) {
                            Map resultMap = (Map) obj;
                            branchList = (List<BranchInfo>) resultMap.get("resultList");
                            branchId = (String) resultMap.get("qs_default_branch");
                        }

                        if (branchList != null) {
                            int which = -1;
                            // With exactly one branch it is selected whatever default id came
                            // back. The arrow drawable is removed, and because showBranchPicker
                            // ignores lists under two entries, the choice is fixed.
                            if (branchList.size() == 1) {
                                TextView tvSalesDepartment = (TextView) findViewById(R.id.tv_sales_department);
                                //only one branch, not need to select the branch and un show the right arrow
                                tvSalesDepartment.setCompoundDrawables(null, null, null, null);
                                which = 0;
                            } else if (!TextUtils.isEmpty(branchId)) {
                                // Example: ids [A, B, C] with default "B" give which = 1, so B is
                                // preselected. An unknown id gives -1, so nothing is selected and
                                // next stays locked.
                                which = findBranchIndex(branchId, branchList);
                            }

                            Logger.debug("SalesDepartmentActi", "default_branch_which=" + which);
                            if (which != -1) {
                                selectBranch(branchList, which);
                            }
                        }
                    } else if (what == 2562) {
                        // This branch answers submitBranch. It relies on selectedBranch still
                        // being set, persists its name and code, and only then leaves the page.
                        AccountPrefs.saveBranchName(that, selectedBranch.getName());
                        AccountPrefs.saveBranchCode(that, selectedBranch.getCode());
                        goToNextPage();
                    }
                }

                @Override
                public boolean handleError(int what, int arg1, int msg0, int msg1, Object obj) {
                    super.handleError(what, arg1, obj);
                    if (msg0 == 10 && msg1 == 0) {
                        showErrorPager(obj);
                    } else {
                        dismissProgressDialog();
                    }
                    return true;
                }

            };
        }
        return branchHandler;
    }

    /**
     * Either pending video flag leads to VideoBeforeActi and leaves both flags untouched.
     * Otherwise both flags are cleared and the router's next page is used when the router is
     * enabled and returns one, else goPopNextCls. In the modify flow the page finishes after
     * whichever navigation ran.
     */
    private void goToNextPage() {
        if (AppPaths.isVideoPending(that)) {
            goTo(VideoBeforeActi.class);
        } else if (AppPaths.isVideoRetryPending(that)) {
            goTo(VideoBeforeActi.class);
        } else {
            AppPaths.setVideoPending(that, false);
            AppPaths.setVideoRetryPending(that, false);

            if (PageRouter.getInstance().isEnabled() && PageRouter.getInstance().getNextPage(that, getClass()) != null) {
                Class<? extends BaseActivity> aClass = PageRouter.getInstance().getNextPage(that, getClass());
                goTo(aClass);
            } else {
                goPopNextCls();
            }
        }
        if (ActivityStack2.getInstance(that).isModifyFlow()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list can still be null here if the load never succeeded.
        if (branchList != null) {
            branchList.clear();
            branchList = null;
        }
    }

    /**
     * Linear scan that returns the first entry whose id equals branchId, or -1 for an empty id or
     * no match. Example: ids [A, B, B] with "B" return 1.
     */
    private int findBranchIndex(String branchId, List<BranchInfo> branchList) {
        int index = -1;
        int length = branchList.size();
        if (!TextUtils.isEmpty(branchId)) {
            for (int i = 0; i < length; i++) {
                BranchInfo branch = branchList.get(i);
                if (branchId.equals(branch.getId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Requires selectedBranch to be non-null, which onClick checks before calling. The reply comes
     * back as message 2562 on the shared handler.
     */
    private void submitBranch() {
        Analytics accountManager = Analytics.getInstance(getContext());
        showProgressDialog(getString(R.string.uploading_yyb));
        accountManager.submitBranch(selectedBranch.getId(), getBranchHandler());
    }

    @Override
    public void clickBack() {
        // Back is ignored while a progress dialog is up.
        if (!isProgressIng()) {
            onEventWithQsName("g_click_branch_btn_back");
            // The modify flow simply closes the page. Otherwise an unfinished application asks
            // whether to return to the main page; with none, the page opens IdentityConfirmActi
            // only if it is not already on the stack, then finishes.
            if (ActivityStack2.getInstance(that).isModifyFlow()) {
                finish();
            } else {
                AppManager userManager = AppManager.getInstance();
                if (userManager.hasUnfinishedApply()) {
                    showGoMainPageDialog();
                } else {
                    if (!ActivityStack.getInstance().containsActivity(IdentityConfirmActi.class.getName())) {
                        goTo(IdentityConfirmActi.class);
                    }
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (R.id.btn_next_step == viewId) {
            // A missing selection shows a toast, and a press during a running request is ignored;
            // the click event is recorded in both cases.
            if (null == selectedBranch) {
                toast(R.string.you_have_not_yyb);
            } else if (!isProgressIng()) {
                submitBranch();
            }
            onEventWithQsName("g_click_branch_btn_next");
        } else if (R.id.tv_sales_department == viewId) {
            //show branch list dialog
            showBranchPicker(branchList);
            onEventWithQsName("g_click_branch_btn_list");
        }
    }

    /**
     * Does nothing for a null list or one with fewer than two entries. Names are added in list
     * order, so the picked index points straight back into the same list for selectBranch.
     */
    private void showBranchPicker(final List<BranchInfo> branches) {
        if (branches != null && branches.size() > 1) {
            List<String> names = new ArrayList<String>();
            for (BranchInfo branch : branches) {
                names.add(branch.getName());
            }
            ListPickerDialog dialog = new ListPickerDialog(that);
            dialog.showItems(names);
            dialog.setItemSelectedListener(new ListPickerDialog.OnIndexSelectedListener() {

                @Override
                public void onIndexSelected(int which) {
                    selectBranch(branches, which);
                }
            });
            dialog.show();
        }
    }

    /**
     * which must lie in 0..size-1; both callers pass an index taken from this same list.
     */
    private void selectBranch(List<BranchInfo> branches, int which) {
        selectedBranch = branches.get(which);
        tvSalesDepartment.setText(selectedBranch.getName());
        String address = selectedBranch.getAddress();
        // The literal text "null" counts as a missing address, just like an empty one, and hides
        // the address row.
        if (TextUtils.isEmpty(address) || "null".equals(address)) {
            layoutYybAddress.setVisibility(View.GONE);
        } else {
            layoutYybAddress.setVisibility(View.VISIBLE);
            tvAddress.setText(address);
        }
        // The only place that unlocks the next button.
        btnNextStep.enable();
    }

    /**
     * Shows the full-page loading view and registers the task id. The reply is handled as message
     * 2561, and clickReload reruns this method after the error pager appears.
     */
    private void loadBranches() {
        Analytics accountManager = Analytics.getInstance(that);
        showLoadingPager(R.string.loading_yyb);
        int taskId = accountManager.loadBranches(getBranchHandler(), (ApplyRequest) null);
        addTaskId(taskId);
    }

    @Override
    public void clickReload() {
        loadBranches();
    }
}
