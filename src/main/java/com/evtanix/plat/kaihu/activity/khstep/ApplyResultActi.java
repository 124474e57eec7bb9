/*
 * Shows the outcome of an account-opening application in one fragment container. initView reads
 * the "isNeedApplyCheck" extra, which defaults to true. It then either queries the apply status
 * with the stored apply id through ApplyStatusHandler or shows the result fragment at once.
 * showResultFragment picks the check or the fail fragment from the flag, and showWaitFragment puts
 * the wait fragment in the same container. An activity result with code 100 forces the check
 * variant.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.base.FeatureFlags;
import com.evtanix.plat.kaihu.confirm.ApplyCheckFragment;
import com.evtanix.plat.kaihu.confirm.ApplyFailFragment;
import com.evtanix.plat.kaihu.confirm.ApplyResultFragment;
import com.evtanix.plat.kaihu.confirm.ApplyWaitFragment;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import lib.common.base.task.AccountRequest;

public class ApplyResultActi extends BaseActivity {

    private AccountManager2 contractMgr;

    private AccountRequest taskHandler;

    private ApplyResultFragment resultFragment;

    /**
     * Chooses the fragment and title in the result branch; set from the intent and forced to true
     * by onActivityResult.
     */
    private boolean isNeedApplyCheck;

    /**
     * The id returned by requestApplyStatus is registered so the request is tied to this page; the
     * answer goes to the lazily created handler.
     */
    private void loadApplyStatus() {
        showLoadingPager(2131493463);
        String id = UserInfoManager.getApplyId(that);
        int taskId = contractMgr.requestApplyStatus(id, getTaskHandler());
        addTaskId(taskId);
    }

    /**
     * The check fragment replaces the fail fragment when the flag is set; either one gets this
     * activity as its callback.
     */
    private Fragment createResultFragment() {
        ApplyResultFragment fragment;
        if (isNeedApplyCheck) {
            fragment = new ApplyCheckFragment();
        } else {
            fragment = new ApplyFailFragment();
        }
        fragment.setCallback(this);
        return fragment;
    }

    private AccountRequest getTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new ApplyStatusHandler(this, that);
        }
        return taskHandler;
    }

    /**
     * In simple mode the check variant hides the title bar and uses an empty title. The fail
     * variant formats the account name into its title string.
     */
    private String getResultTitle() {
        String title;
        if (isNeedApplyCheck) {
            if (FeatureFlags.isSimpleMode()) {
                title = "";
                setTitleBarVisible(View.GONE);
            } else {
                title = getString(2131493587);
            }
        } else {
            title = String.format(getString(2131493444), AccountManager.getAccountName(that));
        }
        return title;
    }

    /**
     * Title and fragment are set together. commitAllowingStateLoss lets the replace run even after
     * the state has been saved, at the cost of losing it on restore.
     */
    final void showResultFragment() {
        contractMgr.showTitle(null, getString(2131493214));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        resultFragment = (ApplyResultFragment) createResultFragment();
        transaction.replace(R.id.result_fragment_container, resultFragment);
        setMidText(getResultTitle());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces whatever fragment is shown, so isProgressIng follows the wait fragment from then
     * on.
     */
    final void showWaitFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        resultFragment = ApplyWaitFragment.newInstance(this);
        transaction.replace(R.id.result_fragment_container, resultFragment);
        setMidText(2131492907);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        loadApplyStatus();
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setContentView(2131296364);
        setBackType(1);
        ActivityMgr.getInstance().clearActivity(ApplyResultActi.class);
        setRightClickType(3);
        contractMgr = AccountManager2.getInstance(that);
        // A missing extra counts as true, so callers that omit it get the check variant.
        isNeedApplyCheck = getIntent().getBooleanExtra("isNeedApplyCheck", true);
        // Status is fetched only when the account requires the check and isCollected reports false
        // for this bundle; otherwise the stored flag decides directly.
        if (AccountManager.isApplyCheckRequired(that) && !isCollected(bundle)) {
            loadApplyStatus();
        } else {
            showResultFragment();
        }
    }

    /**
     * While a result fragment is attached, its own progress state decides; otherwise the base
     * activity's answer is used.
     */
    @Override
    public boolean isProgressIng() {
        if (resultFragment != null && resultFragment.isAdded()) {
            return resultFragment.isProgressing();
        }
        return super.isProgressIng();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either code being 100 is enough to switch to the check fragment.
        if (requestCode == 100 || resultCode == 100) {
            isNeedApplyCheck = true;
            showResultFragment();
        }
    }

    /**
     * The parameter is stored under the "isNeedApplyCheck" key that initView reads.
     */
    public static Intent createIntent(Context context, boolean isNeedApplyValid) {
        Intent intent = new Intent(context, ApplyResultActi.class);
        intent.putExtra("isNeedApplyCheck", isNeedApplyValid);
        return intent;
    }

    /**
     * True only for -2, -3 and -4; for example -1 or 0 give false.
     */
    final boolean isFailCode(int code) {
        return code == -2
                || code == -3
                || code == -4;
    }
}
