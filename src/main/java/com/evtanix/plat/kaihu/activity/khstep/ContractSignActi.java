/*
 * Screen where the user ticks the account-opening agreements and signs them. Two protocol boxes
 * and an agree-all box gate the next button. checkedAgreements turns the ticked protocol boxes
 * into "1", "2" or "1||2", and that string goes into the open-account request sent through a
 * SignTaskHandler created on first use. If a shown e-contract exists, the user sees it in a dialog
 * first and SignConfirmListener carries on from there; otherwise the request goes out at once.
 * finishAgreementStep reports both the agreement and account steps before moving on.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.model.OpenAccount;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandListView;
import com.evtanix.plat.kaihu.net.AccountRequest;

public class ContractSignActi extends AgreementActi {

    private static final int ID_AGREEMENT_BUTTON = R.id.btn_agreement;
    private LockableButton nextButton;

    CheckBox contractCheckBox1, contractCheckBox2;

    private CheckBox agreeAllCheckBox;

    /**
     * The order of these ids sets the order of the codes in checkedAgreements.
     */
    private int[] checkBoxIds = new int[]{R.id.cb_agree_protocol_one, R.id.cb_agree_protocol_two};


    /**
     * One listener is shared by both protocol boxes.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CheckChangeListener(this);

    private AccountRequest signHandler;

    /**
     * Does nothing while isProgressIng reports true, so repeated taps during a request send only
     * one.
     */
    final void requestSign() {
        if (isProgressIng()) {
            Logger.debug("OpenAccountActi", "isReqing");
            return;
        }
        getAgreementDialog();
    }

    /**
     * Shows progress, then sends the open-account request with the ticked agreement codes, an
     * empty string and three null arguments.
     */
    private void getAgreementDialog() {
        showProgressDialog(R.string.requesting);
        contractMgr.requestOpenAccount(getSignHandler(), checkedAgreements(), "", null, null, null);
        onEventWithQsName("kh_btn_openaccount_next");
    }

    /**
     * Both boxes ticked gives "1||2", only the second gives "2", and none gives an empty string.
     */
    private String checkedAgreements() {
        StringBuilder builder = new StringBuilder();
        for (int id : checkBoxIds) {
            CheckBox cb = (CheckBox) findViewById(id);
            if (cb.isChecked()) {
                if (builder.length() != 0) {
                    builder.append("||");
                }

                if (R.id.cb_agree_protocol_one == id) {
                    builder.append("1");
                } else if (R.id.cb_agree_protocol_two == id) {
                    builder.append("2");
                }
            }
        }
        return builder.toString();
    }

    final AccountRequest getSignHandler() {
        if (signHandler == null) {
            signHandler = new SignTaskHandler(this, that);
        }
        return signHandler;
    }

    private void initContractList() {
        listView = (ExpandListView) findViewById(R.id.einfos_lv);
        listView.setOnItemClickListener(this);
    }

    private void initAgreementState() {
        loadContracts();
    }

    private void bindCheckBoxes() {
        contractCheckBox1 = (CheckBox) findViewById(R.id.cb_agree_protocol_one);
        contractCheckBox2 = (CheckBox) findViewById(R.id.cb_agree_protocol_two);

        contractCheckBox1.setOnCheckedChangeListener(checkChangeListener);
        contractCheckBox2.setOnCheckedChangeListener(checkChangeListener);
    }

    private void initAgreementViews() {
        nextButton = (LockableButton) findViewById(ID_AGREEMENT_BUTTON);
        // The button is locked first, agree-all is then checked, and updateNextButton sets the
        // final lock state from all three boxes.
        nextButton.lock();
        agreeAllCheckBox = (CheckBox) findViewById(R.id.cb_protocol_all);
        agreeAllCheckBox.setOnCheckedChangeListener(new AgreeAllListener(this));
        agreeAllCheckBox.setChecked(true);
        updateNextButton();
    }

    /**
     * True when at least one protocol box is ticked, read back from the encoded string.
     */
    private boolean hasAgreement() {

        String confirm = checkedAgreements();
        return confirm.contains("1") || confirm.contains("2");
    }

    /**
     * Needs agree-all plus at least one protocol box. Agree-all ticked with both protocols
     * unticked keeps the button locked.
     */
    final void updateNextButton() {
        if (agreeAllCheckBox.isChecked() && (contractCheckBox1.isChecked() || contractCheckBox2.isChecked())) {
            nextButton.release();
        } else {
            nextButton.lock();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(18);
        setContentView(R.layout.kh_contract_check);
        String midText = getString(R.string.agreement_sign);
        setMidText(midText);
        setBackType(4);
        setRightClickType(3);

        contractMgr = AccountManager2.getInstance(that);
        contractMgr.recordPage(null, midText);

        // The check boxes must be bound before initAgreementViews, because it calls
        // updateNextButton, which reads them.
        bindCheckBoxes();
        initContractList();
        initAgreementViews();
        initAgreementState();
    }

    @Override
    protected void finishAgreementStep() {
        dismissProgressDialog();
        reportKhStep("agreement");
        reportKhStep("account");
        goPopNextCls();
        finish();
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_klzh_btn_back");
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_klzh");
    }

    /**
     * The dialog cannot be cancelled, so the user must either confirm the notice or log out.
     */
    private void showNoticeDialog(final String notice) {
        ConfirmDialog dialog = new ConfirmDialog(that, false);
        dialog.setTitleText("告知函");
        dialog.setMessage(notice);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.kaihu_notice_confirm, new NoticeConfirmListener(this, notice));
        dialog.setNegativeButton(R.string.logout, new NoticeCancelListener(this));
        dialog.show();
    }

    @Override
    protected void onConfirmClick(View v) {
        // Both tracking events fire on every tap of this button, whether or not signing goes
        // ahead.
        if (ID_AGREEMENT_BUTTON == v.getId()) {
            if (hasAgreement()) {
                hideSoftInputFromWindow();
                EContract econ = contractWrap.getShownEcontract();
                if (econ != null) {
                    ConfirmDialog dialog = new ConfirmDialog(that, true);
                    dialog.setPositiveButton(R.string.kaihu_sign_confirm, new SignConfirmListener(this));
                    ActivityHelper.showContract(this, econ, dialog);
                } else {
                    requestSign();
                }
            } else {
                toast(R.string.agreement_toast);
            }
            onEventWithQsName("g_click_qsxy_btn_tyqs");
            onEventWithQsName("g_click_klzh_btn_next");
        }
    }

    /**
     * Returns true when the account carries no notice. Otherwise it shows the notice dialog and
     * returns false so the caller stops.
     */
    boolean checkAccountNotice(OpenAccount account) {
        String notice = account.getNotice();
        if (!TextUtils.isEmpty(notice)) {
            showNoticeDialog(notice);
            return false;
        }

        return true;
    }
}
