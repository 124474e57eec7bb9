/*
 * Runs the bank-binding step on top of BaseThreePartyActi. It loads the bank list from
 * ConfigManager when needed and limits bank selection in strict mode. Once a bank is marked
 * completed, it shows a confirm dialog, an agreement-signing dialog, or submits the card straight
 * away through AccountManager2.bindBank. The bank-list, bind and e-contract requests all receive
 * the same lazily created AccountRequest. getTaskHandler picks the next page from PageRouter and
 * finishes this activity. initView must run first, because it sets bankManager and requestManager.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.common.CipherProvider;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import com.evtanix.plat.kaihu.model.Bank;
import com.evtanix.plat.kaihu.util.AgreementSignDialog;
import com.evtanix.plat.kaihu.util.SecurityUtils;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.List;

import lib.net.core.callback.AccountRequest;

public class ThreePartyActi extends BaseThreePartyActi {
    /**
     * ConfigManager singleton that supplies and loads the bank list; assigned in initView.
     */
    protected ConfigManager bankManager;
    /**
     * Sends the bind and e-contract requests; assigned in initView.
     */
    protected AccountManager2 requestManager;
    /**
     * Created on the first validateInput call and reused afterwards.
     */
    private AccountRequest mHandler;
    /**
     * Kept so clickBack can ignore back presses while this dialog is showing.
     */
    private ConfirmDialog confirmDialog;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Keeps the keyboard hidden when the page opens and makes the window resize, instead of
        // being covered, when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        bankManager = ConfigManager.getInstance();
        requestManager = AccountManager2.getInstance(that);
        // Must come after both managers are assigned, since the override below reads bankManager
        // and validateInput.
        resetState();
    }


    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_sfcg_btn_back");
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_sfcg");
    }

    @Override
    protected void markCompleted(Bank bank) {
        super.markCompleted(bank);
        // When confirmation is required, only the dialog is shown here and buildBankDialogView is
        // not called directly.
        if (AccountManager.needBindBankConfirm(that)) {
            ConfirmDialog dialog = new ConfirmDialog(that, true);
            dialog.setMessage(2131493685);
            dialog.setPositiveButton(2131493346, new ua(this, bank));
            dialog.show();
        } else {
            buildBankDialogView(bank);
        }
        onEventWithQsName("g_click_sfcg_btn_next");
    }

    /**
     * Despite its name, nothing is validated: it returns the one shared request handler, creating
     * it on first use.
     */
    protected AccountRequest validateInput() {
        if (mHandler == null) {
            mHandler = new ta(this, that);
        }
        return mHandler;
    }

    protected void submitBankCard(Bank bank, String accout, String pwd) {
        // The fun flag is sent as a decimal string, e.g. 3 becomes "3", together with the config's
        // encrypt-password flag and the bank's e-contract id.
        requestManager.bindBank(validateInput(), bank.getBankNo(), accout, pwd, UserInfoManager.getConfig(that).isNeedEncryptPW(), "" + bank.getFunFlag(), bank.getEcontractId());
    }

    @Override
    protected List<Bank> loadBanks() {
        return bankManager.getBanks();
    }


    @Override
    protected void selectBankAt(int index, List<Bank> banks) {
        // In strict mode, a bank that needs a password is not selected when SecurityUtils reports
        // no stored password: its name is still shown, a blocking dialog opens, and the base
        // selection is skipped. In every other strict-mode case, the stored password is
        // overwritten before selecting.
        if (AccountManager.isStrictMode(that)) {
            Bank bank = banks.get(index);
            if (bank.isNeedPwd() && !SecurityUtils.hasPassword(that)) {
                bankSelectText.setText(bank.getLocalBankName());
                initViews();
                return;
            } else {
                CipherProvider.savePwd(that, "");
            }
        }
        super.selectBankAt(index, banks);
    }

    @Override
    protected void markFailed(String errorMsg) {
        super.markFailed(errorMsg);
        // errorMsg is passed as the id argument of requestEContract, and the shared handler
        // receives the reply.
        addTaskId(requestManager.requestEContract(errorMsg, validateInput()));
    }

    /**
     * 显示协议签署框
     */
    final void buildBankDialogView(final Bank bankInfo) {
        // Skips the agreement dialog and submits at once in three cases: simple mode, agreement
        // signing skipped for the account, or the user config not requiring it.
        if (AccountManager.isSimpleMode(that) || AccountManager.skipAgreementSign(that)
                || !UserInfoManager.getConfig(that).needSignAgreement()) {
            isBankSelected(bankInfo);
            return;
        }
        showProgressDialog(2131493569);
        final AgreementSignDialog asdForSingle = AgreementSignDialog.create(this);

        asdForSingle.setCheckable(false);

        asdForSingle
                .setOnSignListener(new va(this, bankInfo));

        // Multi-contract banks reuse the contract cached at the current bankIndex. Other banks
        // request their single e-contract, passing a wa built with this dialog.
        if (bankInfo.isMultiEcon()) {
            asdForSingle.setContract(contractCache.get(bankIndex));
        } else {
            addTaskId(requestManager.requestEContract(bankInfo.getEcontractId(),
                    new wa(this, that, asdForSingle)));
        }

        onEventWithQsName("g_click_sfcg_btn_next");
    }

    /**
     * 提交绑卡信息
     */
    private void isBankSelected(Bank bankInfo) {
        // Despite its name, this submits the card. Account and password stay empty unless the bank
        // needs them. Spaces are removed from the account, e.g. "1234 5678" becomes "12345678".
        String account = "";
        String pwd = "";
        if (bankInfo.isNeedAccount()) {
            account = accountEdit.getText().toString().replace(" ", "");
        }
        if (bankInfo.isNeedPwd()) {
            pwd = pwdEdit.getText().toString();
        }
        showProgressDialog(2131493550);
        submitBankCard(bankInfo, account, pwd);
    }

    private void initViews() {
        // The dialog has no title and ignores back presses and outside touches, so only its two
        // buttons close it.
        confirmDialog = new ConfirmDialog(that, false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setCancelable(false);
        confirmDialog.setMessage(2131493273);
        confirmDialog.setNegativeButton(2131493054, new xa(this));
        confirmDialog.setPositiveButton(2131493486, new ya(this));
        confirmDialog.show();
    }

    @Override
    public void clickBack() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        super.clickBack();
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Shows the loading page and requests banks only when ConfigManager reports that the list
        // must be loaded. The request uses the user's query parameter.
        if (bankManager.needLoadBanks()) {
            showLoadingPager(2131493072);
            addTaskId(bankManager.requestBankList(that, UserInfoManager.getBankQueryParam(that), validateInput()));
        }
    }

    /**
     * Despite its name, this navigates. In a dynamic flow whose next page is ApplyResultActi, it
     * uses that page's factory intent with false, unless simple mode or direct apply-result is
     * set. In all other cases it opens the routed page plainly.
     */
    final void getTaskHandler() {
        reportKhStep("third_party");
        PageRouter router = PageRouter.getInstance(that);
        Class target = router.getNextPage(ThreePartyActi.class);
        if (router.isDynamicFlow() && target == ApplyResultActi.class && !AccountManager.isSimpleMode(that) && !AccountManager.isDirectApplyResult(that)) {
            goTo(ApplyResultActi.newIntent(that, false));
        } else {
            goTo(target);
        }
        finish();
    }

}
