/*
 * Shows the user's account information as a read-only result list and sends a confirmation.
 * initViews sets the layout and title and then calls clickReload, so the first load and any retry
 * take the same path. Both requests go through one lazily created InfoRequestTask, and confirm
 * taps are ignored while a request is in progress.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.adapter.ResultListAdapter;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import com.evtanix.plat.kaihu.model.Result;
import com.evtanix.plat.kaihu.view.ExpandListView;
import core.net.task.handler.AccountRequest;
import core.net.task.handler.InfoRequest;

import java.util.List;

public class OpenAccountInfoSureActi extends BaseActivity {

    private AccountManager2 accountManager;

    private InfoRequest infoRequest;

    /**
     * Created on first use, so both requests share one handler instance.
     */
    private AccountRequest getHandler() {
        if (null == infoRequest) {
            infoRequest = new InfoRequestTask(this, that);
        }
        return infoRequest;
    }

    private void initViews() {
        setContentView(R.layout.abc_khrzqr);
        setMidText(getString(R.string.dw_kh_zhrzqr_type_11));
        setBackType(4);
        setRightClickType(3);
        accountManager = AccountManager2.getInstance(that);
        clickReload();
    }

    @Override
    public void clickReload() {
        showLoadingPager(R.string.dw_kh_zhrzqr_loading);
        addTaskId(accountManager.loadAccountInfo(getHandler()));
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.ReadHelp_bottom_btn == v.getId()) {
            if (!isProgressIng()) {
                showProgressDialog(R.string.dw_kh_zhrzqr_submitting);
                // Confirmation sends the stored user info, and its task id is registered through
                // addTaskId.
                addTaskId(accountManager.confirmAccountInfo(getHandler(),
                        UserInfoManager.getUserInfo(that)));
            }
        }
    }

    final void showResultList(List<Result> rsts) {
        ExpandListView listView = (ExpandListView) findViewById(R.id.rllst);
        // Disabling and unfocusing the list keeps it display-only.
        listView.setEnabled(false);
        listView.setFocusable(false);
        listView.bindAdapter(new ResultListAdapter(that, rsts));
    }
}
