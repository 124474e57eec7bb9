/*
 * Hosts the risk test questionnaire in a fragment, choosing the person-apply version or the
 * general one, and closes screens that came before it. Back pops the fragment back stack one entry
 * at a time and leaves the activity only when at most one entry is left.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.confirm.ApplyResultFragment;
import com.evtanix.plat.kaihu.confirm.risktest.PersonRiskTestFragment;
import com.evtanix.plat.kaihu.confirm.risktest.RiskTestFragment;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;

public class RiskTestActi extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBackType(4);
        setTitleBarVisible(View.GONE);
        AccountManager2 manager2 = AccountManager2.getInstance(that);
        manager2.recordPageTitle(null, getString(R.string.risk_test_title));

        // Runs before the fragment is shown, so leftover VideoBeforeActi and QsDetailActi
        // instances are closed when the test starts.
        finishRelatedActis();
        boolean personApply = AccountManager.isPersonApply(getContext());
        ApplyResultFragment fragment;
        if (personApply) {
            fragment = ApplyResultFragment.newInstance(PersonRiskTestFragment.class, this);
        } else {
            fragment = ApplyResultFragment.newInstance(RiskTestFragment.class, this);
        }
        showFrament(fragment);

    }

    private void finishRelatedActis() {
        ActivityMgr instance = ActivityMgr.getInstance();
        instance.finishActiByClsName(VideoBeforeActi.class.getName());
        instance.finishActiByClsName(QsDetailActi.class.getName());
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_fxcp_btn_back");
    }

    @Override
    public void clickBack() {
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        // With 3 entries back pops to 2; with 1 or 0 the base back handling runs.
        if (backStackEntryCount <= 1) {
            super.clickBack();
        } else {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_fxcp");
    }
}
