/*
 * Screen that installs a certificate during account opening. initView shows the waiting state and
 * sends the install request at once through an InstallTaskHandler that is created on first use.
 * showSuccessState and showErrorState are package-visible and move the screen out of waiting into
 * next or retry. A single button serves as both next and retry, chosen by comparing its text with
 * the next string. Retry either sends the install request again or, once contracts is set, signs
 * those contracts through a dialog built on first use.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.util.AgreementSignDialog;
import lib.task.request.handler.AccountRequest;

import java.util.List;

public class CertInstallActi extends BaseActivity {

    private ImageView statusIcon;
    private TextView statusTitle;

    /**
     * Shared next/retry button. Its text is the only record of which state the screen is in.
     */
    LockableButton actionButton;

    private TextView hintText;
    private Button serviceButton;

    AccountManager2 khManager;
    private AccountRequest taskHandler;

    private AgreementSignDialog installDialog;

    /**
     * Built once with the cert-install config and InstallDialogListener, then reused for every
     * retry that signs contracts.
     */
    final AgreementSignDialog getInstallDialog() {
        if (installDialog == null) {
            installDialog = AgreementSignDialog.create(this);
            installDialog.setConfig(AccountManager.getCertInstallConfig(that));
            installDialog.setListener(new InstallDialogListener(this));
        }

        return installDialog;
    }

    private AccountRequest getTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new InstallTaskHandler(this, that);
        }
        return taskHandler;
    }

    /**
     * Reports the certinstall step before moving to the next screen, then finishes this one so it
     * leaves the back stack.
     */
    final void goNext() {
        reportKhStep("certinstall");
        goPopNextCls();
        finish();
    }

    /**
     * Null until code elsewhere in the package sets it. Once set, retry signs these contracts
     * instead of asking for the install again.
     */
    List<EContract> contracts;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.kh_cert_install);
        String midText = getString(R.string.wf_result_step_install_cert);
        setMidText(midText);
        setBackType(4);
        setRightClickType(3);
        khManager = AccountManager2.getInstance(that);
        khManager.recordPage(null, midText);

        bindViews();
        // The waiting state hides the button, so it cannot be tapped before the first request gets
        // a reply.
        showRetryState();
        startInstall();
    }

    private void bindViews() {
        actionButton = (LockableButton) findViewById(R.id.btn_retry);
        statusIcon = (ImageView) findViewById(R.id.img_status);
        statusTitle = (TextView) findViewById(R.id.txt_title);
        hintText = (TextView) findViewById(R.id.txt_hint);
        serviceButton = (Button) findViewById(R.id.btn_service);
    }

    final void showSuccessState() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.next);
        statusIcon.setImageResource(R.drawable.kh_txt_ic_success);
        statusTitle.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.cert_install_success);
    }

    private void startInstall() {
        addTaskId(khManager.requestCertInstall(getTaskHandler()));
        onEventWithQsName("kh_btn_install_cert");
    }

    private void showRetryState() {
        actionButton.setVisibility(View.GONE);
        statusIcon.setImageResource(2131099766);
        statusTitle.setVisibility(View.VISIBLE);
        statusTitle.setText(R.string.quering_wait_time);
        hintText.setVisibility(View.GONE);
        serviceButton.setVisibility(View.GONE);
    }

    final void showErrorState(String errStatusTitle) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.retry);
        // A null or empty title hides the title line instead of showing a blank one.
        if (!"".equals(errStatusTitle) && errStatusTitle != null) {
            statusTitle.setVisibility(View.VISIBLE);
            statusTitle.setText(errStatusTitle);
        } else {
            statusTitle.setVisibility(View.GONE);
        }
        statusIcon.setImageResource(R.drawable.kh_txt_ic_failed);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.cert_install_failed);
        serviceButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.btn_retry == v.getId()) {
            // The button text picks the branch. Only the exact next label counts as success; any
            // other text is handled as retry.
            if (getString(R.string.next).equals(actionButton.getText().toString())) {
                goNext();
                onEventWithQsName("g_click_szzs_btn_next");
            } else {
                showRetryState();
                onEventWithQsName("g_click_szzs_btn_retry");
                if (contracts == null) {
                    startInstall();
                } else {
                    getInstallDialog().sign(contracts);
                }
            }
        } else if (R.id.btn_service == v.getId()) {
            ActivityHelper.callService(that);
            onEventWithQsName("g_click_szzs_btn_kf");
        }
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_szzs_btn_back");
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_szzs");
    }
}
