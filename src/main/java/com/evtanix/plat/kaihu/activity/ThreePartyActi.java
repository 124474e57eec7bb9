/*
 * Runs the third-party depository (三方存管) step: once the base class has handled bank selection, it
 * signs the bank's electronic contracts when the channel and config call for it, then binds the
 * bank account on the server. onSubmitBank picks one of three paths: sign every cached contract at
 * once, ask the server for an e-contract sign step first, or bind straight away. Every request
 * replies to the single handler from getHandler. Sign replies mark contracts signed, and when the
 * selected bank's list is fully signed submitBankSign sends the bind. Messages 4865 and 2051 then
 * lead to goToResultPage, which moves on and closes this page.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.util.ConfigChecker;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.NetworkChecker;
import com.evtanix.plat.kaihu.model.BankInfo;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 三方存管界面
 */
public class ThreePartyActi extends BaseThreePartyActi {
    /**
     * Supplies the bank list and loads banks; requestManager issues the sign, contract and bind
     * requests.
     */
    protected AppManager accountManager;
    protected Analytics requestManager;
    /**
     * Kept as a field so onBackPressedAction can tell whether it is showing.
     */
    private ConfirmDialog limitedBankDialog;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getWindow().setSoftInputMode(18);
        accountManager = AppManager.getInstance();
        requestManager = Analytics.getInstance(that);
        // Called after both managers are set, because resetState reads accountManager.
        resetState();
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_sfcg");
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_sfcg_btn_back");
    }

    @Override
    protected List<BankInfo> getBankList() {
        return accountManager.getBankList();
    }

    /**
     * The account text has every space removed, e.g. "6222 0000 1111" becomes "622200001111", and
     * is sent only when the bank needs an account; the password is sent as typed only when needed.
     * Otherwise both are empty strings.
     */
    private void submitBankSign(BankInfo selectedBank) {
        String account = "";
        if (selectedBank.needAccount()) {
            account = accountEdit.getText().toString().replace(" ", "");
        }

        String password = "";
        if (selectedBank.needPassword()) {
            password = pwEdit.getText().toString();
        }

        showProgressDialog(R.string.seting_three_party);
        sendBankSignRequest(selectedBank, account, password);
    }

    /**
     * The terminal id comes from the device config, and the sign type is sent as its decimal
     * string.
     */
    protected void sendBankSignRequest(BankInfo selectedBank, String account, String password) {
        String termId = DeviceUtil.getConfig(that).getTermId();
        requestManager.bindBank(getHandler(), selectedBank.getBankCode(), account, password, termId, "" + selectedBank.getSignType());
    }

    private TaskHandler callbackHandler;

    /**
     * Built once and shared by every request on this page, so each branch below is keyed by
     * message code alone.
     */
    protected TaskHandler getHandler() {
        if (null == callbackHandler) {
            callbackHandler = new com.common.base.task.BaseTaskHandler(that) {

                @Override
                public void handleMessage(int what, int arg1, Object obj) {
                    // Message 1793 shows obj's text in a tip dialog, so obj must be non-null.
                    if (1793 == what) {
                        dismissProgressDialog();
                        showTipDialog(obj.toString());
                    } else if (2049 == what) {
                        // Every contract whose URL matches (a bank's own contract has none) is
                        // marked signed. The bank is submitted only on the reply that leaves every
                        // contract of the selected bank signed.
                        String contractUrl = (String) obj;
                        // Reads the same cached list that signAllContracts walked, so
                        // selectedIndex must not change while sign replies are pending.
                        List<EContract> list = contractsCache.get(selectedIndex);
                        boolean all_signed = true;
                        for (EContract contract : list) {
                            if (TextUtils.equals(contract.getEcontractUrl(), contractUrl)) {
                                contract.isSigned = true;
                            }
                            all_signed = (all_signed & contract.isSigned);
                        }

                        if (all_signed) {
                            submitBankSign(selectedBank);
                        } else {
                            Logger.debug("ThreePartyActi", "还有未签名的协议");
                        }

                    } else if (4865 == what) {
                        dismissProgressDialog();
                        goToResultPage();
                    } else if (513 == what) {
                        dismissProgressDialog();
                    } else if (1539 == what) {
                        // A 1539 message carries an EContract, which is opened with this same
                        // handler as the callback; the task id is registered.
                        EContract eContract = (EContract) obj;
                        int taskId = requestManager.openContract(eContract, "", this);
                        addTaskId(taskId);
                    } else if (2051 == what) {
                        dismissProgressDialog();
                        goToResultPage();
                    } else if (3329 == what) {
                        // Message 3329 starts signing every contract of the selected bank, the
                        // same step onSubmitBank can take directly.
                        signAllContracts(selectedBank);
                    }
                }

                @Override
                public void handleError(int what, int arg1, Object obj) {
                    super.handleError(what, arg1, obj);
                    // While checkState is 0 an error replaces the page with the error pager; in
                    // any other state only the progress dialog is dropped.
                    if (checkState == 0) {
                        showErrorPager(obj);
                    } else {
                        dismissProgressDialog();
                    }
                }

            };
        }
        return callbackHandler;
    }

    private void goToResultPage() {
        ActivityStack2 activityStack = ActivityStack2.getInstance(that);
        Class<? extends BaseActivity> nextPage = activityStack.getNextPage(getClass());
        // The result intent with flag false is used only in the full flow when the next page is
        // ApplyResultActi and the channel is neither skip-e-contract nor plain-result; every other
        // case goes to nextPage as is, and the page always finishes.
        if (activityStack.isFullFlow() && nextPage == ApplyResultActi.class && !DeviceUtil.isSkipEContractQs(that) && !DeviceUtil.isPlainResultQs(that)) {
            Intent intent = ApplyResultActi.createIntent(that, false);
            goTo(intent);
        } else {
            goTo(nextPage);
        }
        finish();
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Banks are fetched only when the manager reports it needs them; otherwise the already
        // loaded list is used without a loading view.
        if (accountManager.needLoadBanks()) {
            showLoadingPager(R.string.get_bank_ing);
            String channel = DeviceUtil.getQsId(that);
            int taskId = accountManager.loadBanks(that, channel, getHandler());
            addTaskId(taskId);
        }
    }

    @Override
    protected void onContractClick(String contractUrl) {
        super.onContractClick(contractUrl);
        // The URL is queried through the shared handler, whose replies drive the contract handling
        // above.
        requestManager.queryContract(contractUrl, getHandler());
    }

    @Override
    protected void onSubmitBank(BankInfo bank) {
        super.onSubmitBank(bank);
        // With e-contracts off or skipped, the bank is bound at once. Otherwise channels that are
        // not server-sign, remote-sign or HJ sign directly; those three sign directly only if
        // canSignDirectly allows it, and otherwise request a sign step first. The click event is
        // recorded on every path.
        if (!DeviceUtil.isSkipEContractQs(that) && DeviceUtil.getConfig(that).isEContractEnabled()) {
            if (!DeviceUtil.isServerSignQs(that) && !DeviceUtil.isRemoteSignQs(that) && !DeviceUtil.isHj(that)) {
                signAllContracts(selectedBank);
            } else if (ConfigChecker.canSignDirectly(that)) {
                signAllContracts(selectedBank);
            } else {
                requestEcontractSign();
            }
        } else {
            submitBankSign(selectedBank);
        }
        onEventWithQsName("g_click_sfcg_btn_next");
    }

    private void requestEcontractSign() {
        showProgressDialog(R.string.signing_econ);
        // The progress dialog stays up; later messages on the shared handler decide what follows.
        int taskId = requestManager.requestEContractSign(getHandler());
        addTaskId(taskId);
    }

    private void signAllContracts(BankInfo selectedBank) {
        String code = "";
        String bankCode = selectedBank.getBankCode();
        // bankCode must be non-null. Only the JSYH and NYYH codes take their extra from
        // buildSignExtra; every other bank sends an empty string.
        if (bankCode.equals("JSYH") || bankCode.equals("NYYH")) {
            code = buildSignExtra(selectedBank);
        }
        showProgressDialog(R.string.signing_econ);
        List<EContract> list = contractsCache.get(selectedIndex);
        // One sign request per contract, all sent without waiting; each reply arrives as message
        // 2049 and marks its contract.
        for (EContract contract : list) {
            requestManager.signContract(contract.getEcontractUrl(), getHandler(), code);
        }
    }

    /*
     * 构造协议签名extra字段，目前结果未使用，始终返回null
     */
    private String buildSignExtra(BankInfo selectedBank) {
        StringBuilder extra = new StringBuilder();
        extra.append("Detached").append("&");
        extra.append(new SimpleDateFormat("yyyyMMdd").format(new Date())).append("&"); //签名日期
        extra.append("V1.2").append("&");
        extra.append(selectedBank.getBankCode()); //银行代码
        return null;
    }

    @Override
    public void onBackPressedAction() {
        // Back presses are swallowed while the limited-bank dialog is showing, so only its buttons
        // can close it.
        if (limitedBankDialog == null || !limitedBankDialog.isShowing()) {
            super.onBackPressedAction();
        }
    }

    @Override
    protected boolean shouldInterceptBankSelect(BankInfo selectedBank) {
        // The bank name is shown before any check, so an intercepted choice stays visible until
        // reselect resets it.
        bankSelectText.setText(selectedBank.getName());
        if (DeviceUtil.isLimitedBankQs(that)) {
            // On a limited channel, a bank that needs a password while the network-open check
            // fails is intercepted: the dialog is shown and true is returned without calling the
            // base method.
            if (selectedBank.needPassword() && !NetworkChecker.isNetOpenEnabled(that)) {
                showLimitedBankDialog();
                return true;
            }
            // Non-intercepted choices on a limited channel store an empty string as the limited
            // channel before deferring to the base class.
            AppPaths.saveLimitedChannel(that, "");
        }
        return super.shouldInterceptBankSelect(selectedBank);
    }

    private void showLimitedBankDialog() {
        // Neither touching outside nor back dismisses it. Exit stores the current channel id as
        // the limited channel and goes to the main page, while reselect clears the selection and
        // resets the label, tips and checkbox.
        limitedBankDialog = new ConfirmDialog(that, false);
        limitedBankDialog.setCanceledOnTouchOutside(false);
        limitedBankDialog.setTitleVisibility(8);
        limitedBankDialog.setCancelable(false);
        limitedBankDialog.setMessage(R.string.limited_bank_hint);
        limitedBankDialog.setRightButton(R.string.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPaths.saveLimitedChannel(that, DeviceUtil.getQsId(that));
                gotoMainActi();
            }
        });
        limitedBankDialog.setLeftButton(R.string.reselect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBank = null;
                bankSelectText.setText(R.string.select_bank);
                updateBankTips((BankInfo) null);
                updateCheckboxVisibility(null);
            }
        });
        limitedBankDialog.show();
    }
}
