/*
 * Shows the result of an account-state query. createIntent stores a ProgressResult as the
 * parcelable "progress_result". initView reads it back, and showResultFragment sets a title
 * containing the account name, then places a fragment chosen by the result's state into
 * progress_fragment.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.confirm.BaseFragment;
import com.evtanix.plat.kaihu.confirm.ProgressPendingFragment;
import com.evtanix.plat.kaihu.confirm.ProgressResultFragment;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.model.ProgressResult;

public class ProgressResultActi extends BaseActivity {
    private ProgressResult result;

    public static Intent createIntent(Context context, ProgressResult progressResult) {
        Intent intent = new Intent(context, ProgressResultActi.class);
        intent.putExtra("progress_result", progressResult);
        return intent;
    }

    private Fragment createFragment() {
        // result must be non-null here. State "1" gives the pending fragment, "2" or "3" gives the
        // result fragment holding the result, and any other state, including null, gives no
        // fragment.
        String state = this.result.getState();
        if ("1".equals(state)) {
            BaseFragment fragment = new ProgressPendingFragment();
            fragment.setActivity(this);
            return fragment;
        } else if (!"2".equals(state) && !"3".equals(state)) {
            return null;
        } else {
            ProgressResultFragment resultFragment = new ProgressResultFragment();
            resultFragment.setActivity(this);
            resultFragment.setProgressResult(this.result);
            return resultFragment;
        }
    }

    private String buildTitle() {
        // The title format string receives the account name from AccountManager.
        return String.format(getString(R.string.query_accountstate_statement_title), AccountManager.getName(this.that));
    }

    private void showResultFragment() {
        setMidText(buildTitle());
        setRightClickType(3);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Fragment createFragment = createFragment();
        if (createFragment != null) {
            beginTransaction.replace(R.id.progress_fragment, createFragment);
            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // was saved, at the cost of losing it on restore.
            beginTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setContentView(R.layout.kaihu_page_progress_result);
        this.result = (ProgressResult) getIntent().getParcelableExtra("progress_result");
        showResultFragment();
    }
}
