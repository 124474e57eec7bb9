/*
 * Shows the branch step: a selection fragment when the account allows choosing a branch, and an
 * info fragment otherwise. Back is ignored while a progress dialog runs. Otherwise the router and
 * then the config decide between closing, asking to go to the main page, and returning to identity
 * confirmation.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.confirm.ApplyResultFragment;
import com.evtanix.plat.kaihu.confirm.branch.BranchInfoFragment;
import com.evtanix.plat.kaihu.confirm.branch.BranchSelectFragment;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.PageRouter;

public class SalesDepartmentActi extends BaseActivity {
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        int salesDepartmentTitle = R.string.yyb_result_title;
        String salesDepartmentTitleString = getString(salesDepartmentTitle);
        setMidText(salesDepartmentTitleString);
        setRightClickType(3);

        AccountManager2 manager2 = AccountManager2.getInstance(that);
        manager2.recordPageTitle(null, salesDepartmentTitleString);

        ApplyResultFragment fragment;
        if (AccountManager.isBranchSelectable(that)) {
            fragment = ApplyResultFragment.newInstance(BranchSelectFragment.class, this);
        } else {
            fragment = ApplyResultFragment.newInstance(BranchInfoFragment.class, this);
        }
        showFrament(fragment);

    }

    @Override
    public void clickBack() {
        // While progress is shown, back does nothing, and not even the event is logged.
        if (isProgressIng()) {
            return;
        }
        onEventWithQsName("g_click_branch_btn_back");
        PageRouter router = PageRouter.getInstance(that);
        // Checked in order: a router request to finish wins, then the config's main-page
        // confirmation, and otherwise identity confirmation.
        if (router.shouldFinishOnBack()) {
            finish();
        } else {
            ConfigManager config = ConfigManager.getInstance();
            if (config.needGoMainConfirm()) {
                showGoMainPageDialog();
            } else {
                ActivityMgr instance = ActivityMgr.getInstance();
                // Opens IdentityConfirmActi only when it isn't already in the activity stack, then
                // closes this screen.
                if (!instance.existActi(IdentityConfirmActi.class.getName())) {
                    goTo(IdentityConfirmActi.class);
                }
                finish();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_branch");
    }
}
