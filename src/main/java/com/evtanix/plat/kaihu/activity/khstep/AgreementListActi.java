/*
 * Lists the electronic contracts of the agreement step in account opening, and by default just
 * advances when the user confirms. initView builds the page, locks the confirm button, sets the
 * subscription checkbox by account type and starts the list query. The lazily created task handler
 * delivers results to handleResult and failures to handleError. For action 2056, handleResult
 * fills the list adapter and the optional tip. onClick is final and forwards to onConfirmClick,
 * the hook that subclasses override to replace plain advancing.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.adapter.ContractListAdapter;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.statistics.StatisticsReporter;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.model.EContractWrap;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.view.ExpandListView;
import com.evtanix.plat.kaihu.net.AccountRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议签署列表页面
 */
public class AgreementListActi extends BaseActivity implements ExpandListView.OnItemClickListener {
    protected ExpandListView listView;

    /**
     * Filled from the wrapper on a 2056 result; null before that or if the result is not an
     * EContractWrap.
     */
    protected List<EContract> contracts;

    /**
     * Id of the latest list query, used by handleError to tell list failures from failures of
     * other requests.
     */
    private int taskId;

    /**
     * One handler per page, created on first use; subclass requests share it, so all results
     * return through handleResult.
     */
    private AccountRequest mHandler;

    /**
     * Holds the whole query result, including the tip and the contract shown before signing.
     */
    protected EContractWrap contractWrap;

    protected AccountManager2 contractMgr;

    LockableButton confirmButton;

    @Override
    public void clickReload() {
        loadContracts();
    }

    /**
     * Lazy creation means every request from this page and its subclasses reports to the same
     * object.
     */
    protected AccountRequest getTaskHandler() {
        if (mHandler == null) {
            mHandler = new ContractTaskHandler(this, that);
        }
        return mHandler;
    }

    /**
     * The height comes from a dimension resource, and the same view type is used as both list
     * header and footer.
     */
    protected View createDivider() {
        View view = new View(that);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.entrance_search_padding_top)));
        view.setBackgroundResource(R.color.kaihu_divider);
        return view;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setContentView(R.layout.kaihu_page_agreement_list);
        String title = getString(R.string.kaihu_agreement_list_title);
        setMidText(title);
        setBackType(4);
        setRightClickType(3);
        contractMgr = AccountManager2.getInstance(that);
        contractMgr.showTitle(null, title);
        listView = (ExpandListView) findViewById(R.id.list);
        listView.addHeaderView(createDivider());
        listView.addFooterView(createDivider());
        confirmButton = (LockableButton) findViewById(R.id.btn_ok);
        // Starts locked; CheckChangeListener releases it while the subscription box is ticked.
        confirmButton.lock();
        listView.setOnItemClickListener(this);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbSubscr);
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
        // These account kinds start with the box unticked; every other kind starts ticked.
        if (AccountManager.isBasicAccount(that) || AccountManager.isLimitedAccount(that) || AccountManager.isFundAccount(that)
                || AccountManager.isProAccount(that) || AccountManager.isMarginAccount(that) || AccountManager.isDirectSign(that)
                || AccountManager.isThirdParty(that) || AccountManager.isHkAccount(that)) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
        // Direct-sign accounts get a different checkbox label; the checked state set above is
        // unchanged.
        if (AccountManager.isDirectSign(that)) {
            checkBox.setText(R.string.kaihu_agreement_direct_sign_check);
        }
        // Runs last so the list view and button already exist when the result is applied.
        loadContracts();
    }

    protected void loadContracts() {
        showLoadingPager(R.string.kaihu_contract_list_loading);
        // Registering the id with addTaskId and keeping it in taskId lets handleError match this
        // query's failure.
        taskId = contractMgr.queryContracts(getTaskHandler());
        addTaskId(taskId);
    }

    /**
     * Final so subclasses change confirm behavior through onConfirmClick instead of bypassing the
     * base click handling.
     */
    @Override
    public final void onClick(View v) {
        super.onClick(v);
        onConfirmClick(v);
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_qsxy_btn_back");
    }

    @Override
    public void onItemClick(ExpandListView listView, View v, int position, long rowId) {
        EContract contract = (EContract) listView.getItem(position);
        openContract(contract);
        // The contract name goes into the statistics event; a null name is still stored, since
        // HashMap accepts null values.
        Map<String, String> map = new HashMap<>();
        String econName = contract.getEcontractName();
        map.put("econName", econName);
        StatisticsReporter.report(that, "g_click_qsxy_btn_xynr", map);
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_qsxy");
    }

    protected void openContract(EContract contract) {
        ActivityHelper.openContract(this, contract);
    }

    /**
     * Only action 2056 is handled. A payload of another type dismisses the progress dialog but
     * leaves contracts and contractWrap unchanged.
     */
    protected void handleResult(int action, int what, Object obj) {
        if (action == 2056) {
            dismissProgressDialog();
            if (obj instanceof EContractWrap) {
                contractWrap = (EContractWrap) obj;
                contracts = contractWrap.getEContracts();
                listView.setAdapter(new ContractListAdapter(that, contracts));
                String tip = contractWrap.getTip();
                // An empty or null tip leaves the tip view in its layout state.
                if (!TextUtils.isEmpty(tip)) {
                    findViewById(R.id.tip).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tip)).setText(tip);
                }
            }
        }
    }

    /**
     * Errors for the list query replace the page with the error pager, whose reload calls
     * loadContracts again. Other failures only close the progress dialog. The method always
     * returns false.
     */
    protected boolean handleError(int action, int taskId, int errorCode,
                                  int tipRes, Object desc) {
        if (taskId == this.taskId) {
            showErrorPager(desc);
        } else {
            dismissProgressDialog();
        }
        return false;
    }

    /**
     * The default confirm reports the step, opens the next page and closes this one without
     * signing anything.
     */
    protected void onConfirmClick(View v) {
        if (R.id.btn_ok == v.getId()) {
            reportKhStep("agreement");
            goPopNextCls();
            finish();
            onEventWithQsName("g_click_qsxy_btn_tyqs");
        }
    }
}
