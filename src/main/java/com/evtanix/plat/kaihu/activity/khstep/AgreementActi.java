/*
 * Extends the contract list step so that confirming can run an electronic signing flow instead of
 * just advancing. When the list arrives (action 2056, handled first by the base class), a
 * sign-enabled account with a non-empty list sets needSign and registers with EventCenter. Message
 * 0x5102 in doFilter clears needSign and stores the arbitration way. confirmAgreement then either
 * calls signAll or opens the sign dialog. Sign results come back through the shared task handler:
 * 20737 signs again with the first arbitration way, 20738 reopens the dialog, and 2052 ends the
 * step.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.EconDetailActi;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import com.evtanix.plat.kaihu.model.ArbitrationWay;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.util.AgreementSignDialog;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandListView;
import lib.common.base.event.DataFilter;
import lib.common.base.event.EventCenter;

import java.util.List;

public class AgreementActi extends AgreementListActi implements DataFilter {

    /**
     * True only after a loaded, non-empty list on a sign-enabled account; doFilter's 0x5102 resets
     * it to false.
     */
    private boolean needSign;

    /**
     * Built lazily by getAgreementDialog, so its flags are read from the account state at the
     * first show only.
     */
    private AgreementSignDialog agreementDialog;

    /**
     * Stays null until message 0x5102 arrives; onItemClick passes it to the contract detail page.
     */
    private ArbitrationWay arbitrationWay;

    /**
     * The result arrives asynchronously in handleResult through the shared task handler, so the
     * progress dialog is dismissed there.
     */
    private void requestSign() {
        showProgressDialog(R.string.kaihu_loading);
        contractMgr.signAll(getTaskHandler());
    }

    /**
     * Skip is true for direct-sign or no-sign accounts, or when user info reports that no
     * agreement signature is needed. The checkbox is hidden for auto-signable accounts.
     */
    private AgreementSignDialog getAgreementDialog() {
        if (agreementDialog == null) {
            agreementDialog = AgreementSignDialog.create(this);
            agreementDialog.setAgreeAll(AccountManager.isSpecialSign(that));
            boolean skip = AccountManager.isDirectSign(that) || AccountManager.isNoSign(that)
                    || !UserInfoManager.getUserInfo(that).needSignAgreement();
            agreementDialog.setSkipSign(skip);
            agreementDialog.setShowCheckBox(!AccountManager.isAutoSignable(that));
            agreementDialog.setListener(new SignDialogListener(this));
        }
        return agreementDialog;
    }

    /**
     * Signs everything directly while needSign holds; otherwise shows the sign dialog. The click
     * is reported in both cases.
     */
    void confirmAgreement() {
        if (needSign) {
            requestSign();
        } else {
            showSignDialog();
        }
        onEventWithQsName("g_click_qsxy_btn_tyqs");
    }

    @Override
    protected void onConfirmClick(View v) {
        if (R.id.btn_ok == v.getId()) {
            EContract shownEcontract = contractWrap.getShownEcontract();
            if (shownEcontract != null) {
                ConfirmDialog dialog;
                int positiveTextRes;
                // Hong Kong accounts get an agree-and-sign button plus a disagree button wired to
                // SignCancelListener. Other accounts get a single sign-confirm label.
                if (AccountManager.isHkAccount(that)) {
                    dialog = new ConfirmDialog(that, false);
                    positiveTextRes = R.string.kaihu_agree_and_sign;
                    dialog.setNegativeButton(R.string.kaihu_disagree, new SignCancelListener(this));
                } else {
                    dialog = new ConfirmDialog(that, true);
                    positiveTextRes = R.string.kaihu_sign_confirm;
                }
                if (positiveTextRes == -1) {
                    return;
                }
                dialog.setPositiveButton(positiveTextRes, new SignConfirmListener(this));
                ActivityHelper.showContractDialog(this, shownEcontract, dialog);
            } else {
                // Without a contract to display first, confirming goes straight into the signing
                // choice.
                confirmAgreement();
            }
        }
    }

    @Override
    public void doFilter(int msgid, int arg1, int arg2, Object obj) {
        // Only 0x5102 is acted on, and its payload must be an ArbitrationWay or the cast throws.
        switch (msgid) {
            case 0x5102:
                needSign = false;
                arbitrationWay = (ArbitrationWay) obj;
                break;
            default:
                break;

        }
    }

    @Override
    protected void handleResult(int action, int what, Object obj) {
        // The base call runs first so that, for 2056, the contracts field is already filled before
        // its size is tested below.
        super.handleResult(action, what, obj);
        switch (action) {
            case 2056:
                if (AccountManager.isSignFlowEnabled(that) && contracts != null && contracts.size() != 0) {
                    needSign = true;
                    // Paired with the unregister in onDestroy; doFilter only receives events after
                    // this point.
                    EventCenter.getInstance().register(this);
                }
                break;
            case 2052:
                finishAgreementStep();
                break;
            case 20738:
                dismissProgressDialog();
                showSignDialog();
                break;
            case 20737:
                // A null or empty list falls back to the sign dialog. With two ways, only element
                // 0 is used.
                List<ArbitrationWay> arbitrationWayList = (List<ArbitrationWay>) obj;
                if (arbitrationWayList != null && arbitrationWayList.size() != 0) {
                    requestSignWithWay(arbitrationWayList.get(0));
                } else {
                    showSignDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports the "agreement" step, moves on to the next page and closes this one.
     */
    protected void finishAgreementStep() {
        dismissProgressDialog();
        reportKhStep("agreement");
        goPopNextCls();
        finish();
    }

    /**
     * The loading text is shown before the dialog is handed the current contract list.
     */
    protected void showSignDialog() {
        showProgressDialog(R.string.kaihu_contract_loading);
        getAgreementDialog().show(contracts);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().unregister(this);
        // Empties and drops the list so the page stops referencing it after destruction.
        if (contracts != null) {
            contracts.clear();
            contracts = null;
        }
    }

    @Override
    public void onItemClick(ExpandListView listView, View v, int position, long rowId) {
        EContract contract = (EContract) listView.getItem(position);
        // Contracts flagged by isShowZyfa open the detail page with the stored arbitration way.
        // The others take the base path, which opens the contract and reports statistics.
        if (contract.isShowZyfa()) {
            goTo(EconDetailActi.createIntent(that, contract, arbitrationWay));
        } else {
            super.onItemClick(listView, v, position, rowId);
        }
    }

    /**
     * Also called from the 20737 branch; the result comes back through the same task handler as
     * the other requests.
     */
    public void requestSignWithWay(ArbitrationWay way) {
        showProgressDialog(R.string.kaihu_loading);
        contractMgr.signContract(getTaskHandler(), way);
    }
}
