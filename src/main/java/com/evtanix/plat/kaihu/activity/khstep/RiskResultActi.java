/*
 * Shows the risk test result in one of several fragments and decides where back leads. initView
 * parses the JSON extra into riskResult and picks a fragment from account-mode flags. clickBack
 * reads the same riskResult to choose between a retest-limit dialog, the main page, and returning
 * to the risk test.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.confirm.ApplyResultFragment;
import com.evtanix.plat.kaihu.confirm.riskresult.CorpRiskResultFragment;
import com.evtanix.plat.kaihu.confirm.riskresult.CustomRiskResultFragment;
import com.evtanix.plat.kaihu.confirm.riskresult.ReturnRiskResultFragment;
import com.evtanix.plat.kaihu.confirm.riskresult.RiskResultDetailFragment;
import com.evtanix.plat.kaihu.confirm.riskresult.RiskResultFragment;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.model.RiskResult;
import com.evtanix.plat.kaihu.json.JsonHelper;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskResultActi extends BaseActivity {
    /**
     * Stays null when the intent carries no "riskResult" extra.
     */
    public RiskResult riskResult;

    public static Intent newIntent(Context context, String riskResult) {
        Intent intent = new Intent(context, RiskResultActi.class);
        intent.putExtra("riskResult", riskResult);
        return intent;
    }

    @Override
    public void clickBack() {
        // With limited testing and 2 or more tests taken, back only offers a dialog whose OK
        // closes this screen. For example, testCount 2 blocks here, while testCount 1 falls
        // through.
        if (AccountManager.isRiskTestCountLimited(that) && riskResult != null
                && riskResult.getTestCount() >= 2) {
            showRetestLimitDialog(false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }
        if (AccountManager.isPersonalRiskTest(that)) {
            showGoMainPageDialog();
        } else {
            boolean isCorpOpenAcct = AccountManager.isCorpOpenAccount(that);
            // A corporate account with a corp risk level of 0 or below goes to the main page
            // instead of the test.
            if (isCorpOpenAcct && riskResult != null && riskResult.getCorpRiskLevel() <= 0) {
                gotoMainActi();
            } else {
                ActivityMgr instance = ActivityMgr.getInstance();
                // Opens RiskTestActi only when none is already in the activity stack, so a second
                // one isn't stacked on top.
                if (!instance.existActi(RiskTestActi.class.getName())) {
                    goTo(RiskTestActi.class);
                }
                finish();
            }
        }
    }

    /**
     * canDismiss is passed to ConfirmDialog; clickListener runs when the positive button is
     * pressed.
     */
    public void showRetestLimitDialog(boolean canDismiss,
                                      final View.OnClickListener clickListener) {
        ConfirmDialog dialog = new ConfirmDialog(that, canDismiss);
        dialog.setMessage("\u60a8\u4eca\u65e5\u98ce\u9669\u6d4b\u8bc4\u6b21\u6570\u5df2\u8fbe\u4e0a\u96502\u6b21\uff0c\u6839\u636e\u76f8\u5173\u89c4\u5b9a\u4eca\u65e5\u65e0\u6cd5\u7ee7\u7eed\u6d4b\u8bc4\uff0c\u5982\u786e\u6709\u9700\u8981\u53ef\u5728\u660e\u65e5\u518d\u6b21\u5c1d\u8bd5\u3002");
        dialog.setPositiveButton(R.string.ok, clickListener);
        dialog.show();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String title = getString(R.string.risk_result_title);

        if (AccountManager.isInvestorAssessment(that)) {
            title = "\u6295\u8d44\u8005\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u7ed3\u679c\u544a\u77e5\u51fd";
        }

        setMidText(title);
        setRightClickType(3);

        AccountManager2 manager = AccountManager2.getInstance(that);
        manager.recordPageTitle(null, title);

        Intent intent = getIntent();
        String riskResultString = intent.getStringExtra("riskResult");
        if (riskResultString != null) {
            // A missing extra leaves riskResult null; clickBack checks for that before reading it.
            // The extra is the server's JSON (RiskTestActi passes RiskResult.toString()), read
            // under its own keys.
            riskResult = new RiskResult();
            try {
                riskResult.initizlize(new JSONObject(riskResultString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ApplyResultFragment fragment;
        // Fragment order: without a custom result the default fragment is used. With one, detail
        // mode wins, then opened-for-result, then corporate, and otherwise the custom fragment.
        if (AccountManager.hasCustomRiskResult(that)) {
            if (AccountManager.isRiskResultDetailMode(that)) {
                fragment = ApplyResultFragment.newInstance(RiskResultDetailFragment.class, this);
            } else if (AccountManager.isOpenedForResult(that)) {
                fragment = ApplyResultFragment.newInstance(ReturnRiskResultFragment.class, this);
            } else if (AccountManager.isCorpOpenAccount(that)) {
                fragment = ApplyResultFragment.newInstance(CorpRiskResultFragment.class, this);
            } else {
                fragment = ApplyResultFragment.newInstance(CustomRiskResultFragment.class, this);
            }
        } else {
            fragment = ApplyResultFragment.newInstance(RiskResultFragment.class, this);
        }
        showFrament(fragment);
    }
}
