/*
 * Verifies a phone number before querying account state. initView prefills PhoneVerLayout with the
 * stored phone number, shows the image code and wires its listener. Each request goes through one
 * lazily created AccountRequest and returns a task id that is passed to addTaskId. The next button
 * follows the layout's canGoNext. A click saves the phone number and runs onNextStep, which
 * verifies the auth code by default. Subclasses can replace createHandler, onNextStep, onPostInit,
 * loadPicCode and requestAuthCode.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.component.PhoneVerLayout;
import com.evtanix.plat.kaihu.manager.ApiManager;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import com.evtanix.plat.kaihu.model.ProgressResult;
import com.evtanix.plat.kaihu.common.CipherProvider;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import com.evtanix.plat.kaihu.net.AccountRequest;

public class QueryProgressActi extends BaseActivity {
    protected ApiManager apiManager;
    int authTaskId;
    private AccountRequest handler;
    private LockableButton nextButton;
    protected PhoneVerLayout phoneVerLayout;
    int phoneTaskId;
    ProgressResult progressResult;

    /**
     * Keeps the button in step with the layout's input state. The button starts disabled in
     * initView.
     */
    final void updateNextButton() {
        if (this.phoneVerLayout.canGoNext()) {
            this.nextButton.enable();
        } else {
            this.nextButton.disable();
        }
    }

    /**
     * Shows a progress dialog and asks ConfigManager for the current user id's config. The reply
     * goes to the shared handler.
     */
    final void requestSmsCode() {
        showProgressDialog(R.string.requesting);
        String userId = UserInfoManager.getUserId(this.that);
        int taskId = ConfigManager.getInstance().requestConfig(this.that, userId, getHandler());
        addTaskId(taskId);
    }

    /**
     * progressResult is never assigned in this class, so it must be set before this call.
     * ProgressResultActi reads its state to choose a fragment.
     */
    final void goToResult() {
        goTo(ProgressResultActi.createIntent(this.that, this.progressResult));
        this.phoneVerLayout.stopTimer();
    }

    final void checkPhoneNum() {
        addTaskId(this.apiManager.checkPhoneNum(getHandler(), this.phoneVerLayout.getPhoneNum()));
    }

    private void verifyAuthCode() {
        showProgressDialog(R.string.verifying);
        addTaskId(this.apiManager.verifyAuthCode(getHandler(), this.phoneVerLayout.getAuthCode(), this.phoneVerLayout.getPhoneNum()));
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setMidText(getString(R.string.title_query_accountstate));
        setContentView(R.layout.activity_query_progress);
        setRightClickType(3);
        this.apiManager = ApiManager.getInstance(this.that);
        this.nextButton = (LockableButton) findViewById(R.id.button);
        this.nextButton.setOnClickListener(this);
        this.nextButton.disable();
        this.phoneVerLayout = (PhoneVerLayout) findViewById(R.id.phone_verify_layout);
        // The image code is requested only when the stored number passes isPhoneNumLegal, so an
        // empty or invalid stored number loads nothing.
        String phoneNum = CipherProvider.getPhoneNum(this.that);
        this.phoneVerLayout.setPhoneNum(phoneNum);
        this.phoneVerLayout.setBaseActivity(this);
        this.phoneVerLayout.showImgCode();
        if (this.phoneVerLayout.isPhoneNumLegal(phoneNum)) {
            loadPicCode();
        }
        this.phoneVerLayout.setPhoneVerListener(new QueryPhoneVerListener(this));
        onPostInit();
    }

    /**
     * Lazy creation means a subclass's createHandler is consulted on the first request, not during
     * construction.
     */
    protected AccountRequest getHandler() {
        if (this.handler == null) {
            this.handler = createHandler();
        }
        return this.handler;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.button) {
            hideKeyBoard();
            // Saved before the next step so that CipherProvider.getPhoneNum prefills this number
            // next time.
            CipherProvider.savePhoneNum(this.that, this.phoneVerLayout.getPhoneNum());
            onNextStep();
        }
    }

    protected void onNextStep() {
        verifyAuthCode();
    }

    protected AccountRequest createHandler() {
        return new QueryProgressHandler(this, this.that);
    }

    protected void loadPicCode() {
        this.phoneVerLayout.showPicCodeIvLoading();
        CipherProvider.savePhoneNum(this.that, this.phoneVerLayout.getPhoneNum());
        // The current time in milliseconds is sent as the timestamp. The task id is kept in
        // phoneTaskId as well as registered.
        String timestamp = String.valueOf(System.currentTimeMillis());
        this.phoneTaskId = this.apiManager.requestPicCode(getHandler(), timestamp, this.phoneVerLayout.getPhoneNum());
        addTaskId(this.phoneTaskId);
    }

    protected void requestAuthCode(String phone, boolean isGetAgain, String picCode) {
        // Only the phone and picCode are sent. The task id is kept in authTaskId as well as
        // registered.
        this.authTaskId = this.apiManager.requestAuthCode(getHandler(), phone, picCode);
        addTaskId(this.authTaskId);
    }

    final void showErrorDialog(int messageId, int buttonTextId) {
        // Cannot be cancelled, so the only way to close it is the button, which
        // ErrorDialogClickListener handles.
        ConfirmDialog confirmDialog = new ConfirmDialog(this.that, false);
        confirmDialog.setMessage(messageId);
        confirmDialog.setCancelable(false);
        confirmDialog.setPositiveButton(buttonTextId, new ErrorDialogClickListener(this));
        confirmDialog.show();
    }

    /**
     * Runs at the end of initView and is empty here.
     */
    protected void onPostInit() {
    }
}
