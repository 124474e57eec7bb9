/*
 * Lets the user pick a bank and bind third-party depository during the entrust flow. initView sets
 * up the managers and the trade-password field, then loads the bank list. onSubmitBank reads the
 * passwords that the chosen bank needs and asks DataManager to bind. Every task shares one lazily
 * built callback. This callback closes the progress dialog, dispatches on actionId and leads to
 * WtResultActi, carrying the WtResult when data holds one.
 */
package com.evtanix.plat.nethall.activity;

import android.os.Bundle;
import android.view.View;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseThreePartyActi;
import com.evtanix.plat.kaihu.manager.BankManager;
import com.evtanix.plat.kaihu.manager.DataManager;
import com.evtanix.plat.kaihu.model.BankInfo;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

import java.util.List;

/**
 * 委托三方存管
 *
 */
public class WtThreePartyActi extends BaseThreePartyActi {

    private DataManager partyManager;
    private BankManager bankManager;
    private MyKeyBoardEditText tradePwdEdit; // 交易密码

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBackType(0);
        bankManager = BankManager.getInstance();
        partyManager = DataManager.getInstance(that);
        tradePwdEdit = (MyKeyBoardEditText) findViewById(R.id.tradePwdEdit);
        tradePwdEdit.setVisibility(View.VISIBLE);
        // The trade password is typed on the custom soft keyboard from getCustomSoftInput, not the
        // system one.
        tradePwdEdit.setSoftInput(getCustomSoftInput());

        loadBanks();
    }

    protected void loadBanks() {
        // The state is reset before loading, and the task id is registered through addTaskId.
        resetState();
        showLoadingPager(R.string.get_bank_ing);
        addTaskId(BankManager.getInstance().fetchBankList(that, getCallback()));
    }

    @Override
    protected List<BankInfo> getBankList() {
        return bankManager.getBankList();
    }

    @Override
    protected void onSubmitBank(BankInfo tool) {
        super.onSubmitBank(tool);
        // A password the bank does not require is sent as an empty string. Spaces are stripped
        // from the trade password, while the bank password is sent exactly as typed.
        String tradePsw = "";
        if (tool.needTradePwd()) {
            tradePsw = tradePwdEdit.getText().toString().replace(" ", "");
        }
        String bankPwd = "";
        if (tool.needBankPwd()){
            bankPwd = pwEdit.getText().toString();
        }
        showProgressDialog(R.string.seting_three_party);
        partyManager.bindThirdParty(getCallback(), tool.getBankId(), tradePsw, bankPwd);
        onEventWithNothing("kh_ywbl_btn_xzsfcg_next");
    }

    /**
     * Created on first use by getCallback, so bank loading, binding and verification codes all
     * report to this one instance.
     */
    private TaskCallback callback;

    protected void submitVerifyCode(String verifyCode) {
        partyManager.submitVerifyCode(getCallback(), verifyCode);
    }

    private TaskCallback getCallback() {
        if (callback == null) {
            callback = new ContextTaskCallback(that) {
                @Override
                public void onSuccess(int actionId, int resultId, Object data) {
                    // 1793 shows data as a tip and 14081 opens the result page. 13569 only closes
                    // the dialog, and any other action id does nothing.
                    if (1793 == actionId) {
                        dismissProgressDialog();
                        showTipDialog(data.toString());
                    } else if (14081 == actionId) {
                        dismissProgressDialog();
                        if (data != null && data instanceof WtResultActi.WtResult) {
                            goTo(WtResultActi.newIntent(that, (WtResultActi.WtResult) data));
                        } else {
                            // Without a WtResult the page receives no extra. It then shows the
                            // default failure view, and its button goes back to the business list.
                            goTo(WtResultActi.class);
                        }
                    } else if (13569 == actionId) {
                        dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(int actionId, int resultId, Object data) {
                    // The base handling runs first, and then the dialog is closed whatever the
                    // state.
                    super.onFailure(actionId, resultId, data);
                    dismissProgressDialog();
                    // Failures before anything was submitted (checkState 0) show the error pager, and after
                    // the submit (2) the result page. Otherwise only the dialog is dismissed after the base
                    // handling.
                    if (checkState == 0) {
                        showErrorPager(data);
                    } else if (checkState == 2) {
                        if (data != null && data instanceof WtResultActi.WtResult) {
                            goTo(WtResultActi.newIntent(that, (WtResultActi.WtResult) data));
                        } else {
                            goTo(WtResultActi.class);
                        }
                    }
                }

            };
        }
        return callback;
    }

}
