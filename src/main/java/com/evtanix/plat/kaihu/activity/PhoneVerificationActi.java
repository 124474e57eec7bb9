/*
 * Drives the phone-number SMS verification step. On creation it fetches the broker detail, and
 * that reply starts the bank-card load and sets up the optional picture code, the hotline, the
 * urgent notice and the title. The bank-card reply then fetches the agreement list and may send
 * the SMS. Tapping "get code" checks the inputs, starts a background countdown that posts ticks to
 * the shared handler, saves the phone and requests the code. "Next" submits the code, and on
 * success moves to a pending class or to the next activity from ActivityStack2. Every network
 * reply and countdown tick reaches the UI through the one lazily created handler from getHandler,
 * dispatched by its what code.
 */
package com.evtanix.plat.kaihu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import message.bus.core.base.handler.center.MessageListener;
import message.bus.core.base.handler.center.MessageCenter;
import com.base.core.task.HandlerImpl;
import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.AgreementAdapter;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.data.AccountTipInfo;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.model.BankInfo;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.CardNumberValidator;
import com.evtanix.plat.kaihu.util.DeviceInfo;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.BankCardListDialog;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandListView;
import com.evtanix.plat.kaihu.view.ImageCodeLayout;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhoneVerificationActi extends BaseActivity implements MessageListener {
    private static final String TAG = "PhoneVerificationActi";
    /**
     * Client used for every network request on this page: broker detail, picture code, agreement
     * list and content, SMS send, resend and verify.
     */
    private Analytics apiClient;
    private TextView freeTipView;
    private LockableButton getAuthCodeButton;
    private LockableButton nextStepButton;
    /**
     * Set in onDestroy and read by the countdown thread, so the loop stops once the page is gone.
     */
    private boolean destroyed = false;
    /**
     * One Runnable is reused. Each get-code click calls restart() and then runs it on a new
     * Thread.
     */
    private CountdownTask countdownTask = new CountdownTask();
    private MyKeyBoardEditText authCodeInput;
    /**
     * False while a countdown runs. The phone watcher enables the get-code button only when this
     * is true, so typing cannot unlock it mid-countdown.
     */
    private boolean codeSendable = true;
    /**
     * Set by requestBankCardInfo. Handler case 514 sends the SMS when this is true, so a code
     * requested before the bank cards load is sent after they arrive.
     */
    private boolean sendCodeAfterLoad = false;
    /**
     * Set when the supported-bank list is tapped before the cards are loaded. Case 514 clears it
     * and then shows the list.
     */
    private boolean showBanksAfterLoad = false;
    private BankCardListDialog bankCardDialog;
    private ExpandListView agreementList;
    private CheckBox agreementCheckBox;
    private TextView threeAccountView;
    private AppManager kaihuManager;
    private boolean bankListEnabled = true;
    /**
     * Non-null once the limited-video dialog was built in this instance, which stops a second one.
     * onDestroy resets it.
     */
    private ConfirmDialog noticeDialog;
    private TaskHandler uiHandler;
    private MyKeyBoardEditText phoneInput;
    /**
     * navigateNext prefers pendingClass over the activity stack, and resets both fields after
     * using it.
     */
    private int pendingCode = -1;
    private Class<?> pendingClass;
    /**
     * Both picture-code fields stay null unless the broker requires a picture code. The null
     * checks below treat null as "no picture code".
     */
    private ImageCodeLayout imageCodeLayout;
    private MyKeyBoardEditText picCodeInput;
    /**
     * Timestamp string sent when the picture code is fetched and sent again with sendSmsCode. It
     * stays null if no picture code was ever requested.
     */
    private String requestTime;

    /**
     * Counts down on a worker thread. It posts what=0 with the seconds left once per second, then
     * posts what=1 at the end. cancel() makes the loop exit at its next check.
     */
    private class CountdownTask implements Runnable {
        private boolean stopped;

        public void cancel() {
            stopped = true;
        }

        public void restart() {
            stopped = false;
        }

        @Override
        public void run() {

            // The default is 60 seconds, or 120 when DeviceUtil reports a long SMS interval. With
            // 60 the posted values run 59, 58 … 0, about a minute in all.
            int sendCodeInterval = 60;

            if (DeviceUtil.isLongSmsInterval(that)) {
                sendCodeInterval = 120;
            }

            // Cleared before the loop starts so the phone watcher leaves the button locked for the
            // whole countdown.
            codeSendable = false;
            // 倒计时
            while (sendCodeInterval > 0 && !destroyed && !stopped) {
                // Decrementing before posting means the first label shows interval minus one, and
                // the last shows 0.
                --sendCodeInterval;

                try {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = sendCodeInterval;

                    // The thread cannot touch views itself, so each tick goes to the handler on
                    // the main thread.
                    getHandler().sendMessage(msg);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // This is false only when the page was destroyed and the task was not cancelled.
            // Otherwise sending is allowed again and what=1 resets the button label.
            if (!destroyed || stopped) {
                codeSendable = true;
                getHandler().obtainMessage(1)
                        .sendToTarget();
            }
        }
    }

    /**
     * Builds the start intent. initData reads auto_fill_phone_num (default true), navigateNext and
     * submitAuthCode read isReOpen (default false), and every request reads qsId.
     */
    public static Intent createIntent(Context context, String qsId, boolean bAsk, boolean isReOpen) {
        Intent intent = new Intent(context, PhoneVerificationActi.class);
        intent.putExtra("qsId", qsId);
        intent.putExtra("auto_fill_phone_num", bAsk);
        intent.putExtra("isReOpen", isReOpen);
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.page_phone_verification);
        setMidText(getString(R.string.phone_code_title));
        setRightClickType(3);
        kaihuManager = AppManager.getInstance();
        apiClient = Analytics.getInstance(that);
        initViews();
        initData();
    }

    /**
     * Shows the limited-video warning at most once per day per broker. The key is the qsId in
     * KaihuPrefs, and the stored value is the last shown date formatted yyyy/MM/dd. It is called
     * after the agreement list arrives and from handleError when msgType is 72 and resultCode is
     * 0.
     */
    private void showLimitedVideoDialog() {

        if (noticeDialog != null) {
            return;
        }

        Qs qsinfo = DeviceUtil.getQs(that);

        // Nothing is shown when no broker is stored yet or the broker is unlimited.
        if (qsinfo == null || qsinfo.isUnlimited()) {
            return;
        }

        String qsId = qsinfo.getQsId();
        String limit = qsinfo.getVideoLimit();

        String showTime = KaihuPrefs.getString(that, qsId, "");

        Date date = new Date();
        String curtime = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(date);

        // If the broker has no limit text, the method returns without storing a date, so a later
        // call can still show the dialog once a limit exists.
        if (curtime.equals(showTime) || TextUtils.isEmpty(limit)) {
            return;
        }

        // The date is written before showing, so dismissing the dialog still counts as shown for
        // that day.
        KaihuPrefs.putString(that, qsId, curtime);

        noticeDialog = new ConfirmDialog(that, false);
        noticeDialog.setTitleVisibility(8);
        noticeDialog.setMessage(getString(R.string.limted_video_hint, limit));
        // "Continue" only closes the dialog, while "Exit" finishes the activity.
        noticeDialog.setPositiveButton(R.string.continue_kaihu, null);
        noticeDialog.setNegativeButton(R.string.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noticeDialog.show();
    }

    /**
     * Uses the broker name as the title. The free-opening tip is shown only when a name exists and
     * DeviceUtil does not hide it. Without a name, the default title is used and the tip is
     * hidden.
     */
    private void refreshTitle() {
        String title = DeviceUtil.getQsName(that);

        if (!TextUtils.isEmpty(title)) {
            setMidText(title);

            if (!DeviceUtil.isFreeTipHidden(that)){
                freeTipView.setVisibility(View.VISIBLE);
                freeTipView.setText(getString(R.string.free_kaihu_tip, DeviceUtil.getQsName(that)));
            } else {
                freeTipView.setVisibility(View.GONE);
            }
        } else {
            setMidText(R.string.phone_code_title);
            freeTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsReporter.trackEvent(that, "g_page_sjyz");
    }

    /**
     * Opens the urgent notice in BrowserActivity only when the broker has a non-empty notice URL.
     */
    private void openNoticeBrowser(Qs qs) {
        String url = qs.getUrgentNotice();

        if (!TextUtils.isEmpty(url)) {

            String title = getString(R.string.urgent_notice);
            Intent intent = BrowserActivity.createIntent(that, title, url);
            goTo(intent);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        freeTipView = (TextView) findViewById(R.id.tv_kaihu_free_tip);
        getAuthCodeButton = (LockableButton) this
                .findViewById(R.id.btn_get_authcode);
        getAuthCodeButton.disable();
        getAuthCodeButton.setLockedTextColor(R.color.text_color_gray);
        nextStepButton = (LockableButton) findViewById(R.id.btn_next_step);
        nextStepButton.disable();

        phoneInput = (MyKeyBoardEditText) findViewById(R.id.phone_num);
        phoneInput.setSoftInput(getCustomSoftInput());
        phoneInput.addTextChangedListener(new InputTextWatcher(phoneInput));

        authCodeInput = (MyKeyBoardEditText) findViewById(R.id.auth_code);
        authCodeInput.setSoftInput(getCustomSoftInput());
        authCodeInput.addTextChangedListener(new InputTextWatcher(authCodeInput));

        agreementList = (ExpandListView) findViewById(R.id.kh_agreement_ll);

        // The row position becomes the agreement id. Tapping the third row, for example, requests
        // agreement "2" for the intent's qsId.
        agreementList.setOnItemClickListener(new ExpandListView.OnItemClickListener() {
            @Override
            public void onItemClick(ExpandListView adapterView, View view, int i, long l) {
                onEventWithQsName("g_click_sjyz_deal");
                String qsId = getIntent().getStringExtra("qsId");
                requestAgreementContent(qsId, String.valueOf(i));
            }
        });

        agreementCheckBox = (CheckBox) findViewById(R.id.kh_agreement_cb);

        findViewById(R.id.tv_show_support_bank).setOnClickListener(this);

        threeAccountView = (TextView) findViewById(R.id.tip_three_account);
        // Tries to show the tip now. If it is not available yet, doFilter retries when message
        // 16897 arrives.
        refreshThreeAccountTip();

        MessageCenter.getInstance().register(this);
    }

    /**
     * Fills the tip only once. A visible view is left alone, and it becomes visible only when
     * AppManager holds a non-empty tip.
     */
    private void refreshThreeAccountTip() {
        if (threeAccountView.getVisibility() != View.VISIBLE) {
            AccountTipInfo at = AppManager.getInstance().getAccountTip();

            if (at != null && !TextUtils.isEmpty(at.getTip())) {
                threeAccountView.setVisibility(View.VISIBLE);
                threeAccountView.setText(at.getTip());
            }
        }
    }

    @Override
    public void doFilter(final int id, final int week, final int year,
                         Object obj) {
        // One-shot handling: the listener unregisters itself before refreshing. onDestroy
        // unregisters again in case this never came.
        if (id == 16897) {
            MessageCenter.getInstance().unregister(this);
            refreshThreeAccountTip();
        }
    }

    /*
     * 显示电话对话框
     */
    private void showHotlineDialog(final String phone) {
        ConfirmDialog md = new ConfirmDialog(that, false);
        md.setMessage(phone);
        md.setContentCentered(true);
        md.setPositiveButton(R.string.call, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DeviceInfo.callPhone(that, phone);
            }
        });
        md.setNegativeButton(R.string.cancel, null);
        md.show();
        onEventWithNothing("kh_click_phone");
    }

    /**
     * Pre-fills the last saved phone unless the caller passed false. The fill also fires
     * InputTextWatcher, so the buttons reflect the loaded number.
     */
    private void initData() {

        boolean bAsk = getIntent().getBooleanExtra("auto_fill_phone_num", true);

        if (bAsk) {
            String phone = AppPaths.getPhone(that);
            phoneInput.setText(phone);

            // Any exception from placing the cursor is logged and ignored. For example, a null
            // stored phone makes phone.length() throw.
            try {
                phoneInput.setSelection(phone.length());

            } catch (Exception e) {
                Logger.info(TAG, e.toString());
            }
        }

        String qsId = getIntent().getStringExtra("qsId");
        requestQsDetail(qsId);
    }

    /**
     * Called from case 8451 only when the broker requires a picture code. It reveals the row, sets
     * the custom keyboard to type 5, and makes the image clickable so onClick can reload it.
     */
    private void initPicCode() {
        findViewById(R.id.dividerPicCode).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_pic_code).setVisibility(View.VISIBLE);
        imageCodeLayout = (ImageCodeLayout) findViewById(R.id.iv_pic_code);
        picCodeInput = (MyKeyBoardEditText) findViewById(R.id.et_pic_code);
        picCodeInput.setSoftInput(getCustomSoftInput());
        picCodeInput.setKeyboardType(5);
        picCodeInput.addTextChangedListener(new InputTextWatcher(picCodeInput));
        imageCodeLayout.setListener(this);
    }

    /**
     * Every reload gets a fresh requestTime before the request. The image arrives in case 1028.
     */
    private void refreshPicCode() {
        imageCodeLayout.showLoading();
        requestTime = System.currentTimeMillis() + "";
        addTaskId(apiClient.requestPicCode(getHandler(), requestTime));
    }

    /**
     * The reply is handled in case 8451, which continues the loading chain.
     */
    private void requestQsDetail(String qsId) {
        addTaskId(apiClient.requestQsDetail(getHandler(), qsId));
        showProgressDialog(R.string.get_qs_detail_ing);
    }

    private void requestAgreementList(String qsId) {
        showProgressDialog(R.string.get_kh_agreement_list);
        addTaskId(apiClient.requestAgreementList(getHandler(), qsId));
    }

    private void requestAgreementContent(String qsId, String agreementId) {
        showProgressDialog(R.string.get_kh_agreement_content);
        addTaskId(apiClient.requestAgreementContent(getHandler(), qsId, agreementId));
    }

    /**
     * Reload from the error page restarts the chain from the broker detail.
     */
    @Override
    protected void clickReload() {
        super.clickReload();
        String qsId = getIntent().getStringExtra("qsId");
        requestQsDetail(qsId);
    }

    /**
     * Goes to the pending class if one is set. Otherwise it asks ActivityStack2 for the next page
     * and clears the three reupload flags first. ApplyResultActi gets its own intent built with
     * false.
     */
    private void navigateNext() {

        if (pendingClass != null) {
            goTo(pendingClass);
            pendingClass = null;
            pendingCode = -1;

        } else {

            Class<?> cls = ActivityStack2.getInstance(that).getNextActivity();

            AppPaths.setIdCardReupload(that, false);
            AppPaths.setVideoReupload(that, false);
            AppPaths.setBankReupload(that, false);

            if (cls == ApplyResultActi.class) {
                Intent intent = ApplyResultActi.createIntent(that, false);
                goTo(intent);

            } else {
                goTo(cls);
            }
        }

        // Afterwards the SMS state is reset so a return to this page shows an empty code field and
        // no "sent" marker.
        countdownTask.cancel();
        authCodeInput.setText("");
        findViewById(R.id.send_code_ok).setVisibility(View.GONE);

        // Finishes only when the caller marked this as a reopen and DeviceUtil says reopen flows
        // should finish.
        boolean isReOpen = getIntent().getBooleanExtra("isReOpen", false);
        if (DeviceUtil.isReOpenFinish(that) && isReOpen) {
            finish();
        }
    }

    /**
     * Creates one handler on first use and shares it between the countdown thread and all
     * requests. Tick messages use handleMessage(Message), request results use handleMessage(int,
     * int, Object), and failures use handleError.
     */
    private TaskHandler getHandler() {

        if (uiHandler == null) {

            uiHandler = new HandlerImpl(that) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0: {
                            // The button shows the seconds passed in arg1 through the
                            // btn_wait_to_repossess format string.
                            int countDown = msg.arg1;
                            String count = "" + countDown;

                            getAuthCodeButton.setText(String.format(
                                    getString(R.string.btn_wait_to_repossess),
                                    count));
                            break;
                        }

                        case 1: {
                            // The label switches to the repossess text. The button unlocks only if
                            // the current phone is still valid.
                            getAuthCodeButton
                                    .setText(getString(R.string.btn_repossess));

                            String phoneStr = phoneInput.getText().toString();
                            if (isPhoneValid(phoneStr)) {
                                getAuthCodeButton.enable();
                            }

                            break;
                        }
                    }
                }

                @Override
                public void handleMessage(int what, int requestCode, Object obj) {
                    switch (what) {
                        case 8451: { // 获取券商信息成功

                            // The broker is stored globally first, because the steps below and
                            // later DeviceUtil.getQs calls read it from there.
                            Qs qs = (Qs) obj;
                            DeviceUtil.getInstance().setQs(that, qs);

                            showProgressDialog(R.string.get_bank_ing);
                            // Loads the bank cards with sendCodeAfterLoad false. Their reply, case
                            // 514, continues with the agreement list.
                            requestBankCardInfo(false);
                            updateHotlineView(qs);

                            if (qs.isPicCodeRequired()) {
                                initPicCode();
                                refreshPicCode();
                            }

                            openNoticeBrowser(qs);
                            refreshTitle();
                            break;
                        }

                        case 1026:
                            requestResendCode();
                            break;

                        // The "code sent" marker is hidden again when a new code is requested or
                        // the page moves on.
                        case 1025:
                            toast(R.string.text_auth_code_has_send);
                            findViewById(R.id.send_code_ok).setVisibility(View.VISIBLE);
                            break;

                        case 514: {

                            // This case consumes the flags set by requestBankCardInfo and by the
                            // bank-list click. The agreement list uses DeviceUtil's agreement
                            // qsId, not the intent's. sendCodeAfterLoad is not cleared here; the
                            // next requestBankCardInfo call overwrites it.
                            dismissProgressDialog();
                            requestAgreementList(DeviceUtil.getAgreementQsId(that));

                            if (sendCodeAfterLoad) {
                                requestSendCode();
                            }

                            if (showBanksAfterLoad) {
                                showBanksAfterLoad = false;
                                showBankCardList();
                            }

                            break;
                        }

                        case 1027: // 错误对话框

                            dismissProgressDialog();
                            showMessageDialog(obj.toString(), null);
                            break;

                        case 1028:

                            // Only a Bitmap payload is used; anything else leaves the current
                            // image in place.
                            if (obj != null && obj instanceof Bitmap) {
                                Bitmap bitmap = (Bitmap) obj;
                                imageCodeLayout.setBitmap(bitmap);
                            }

                            break;

                        case 5891:

                            dismissProgressDialog();
                            // Marks verification as failed in AppManager before showing the
                            // message. The OK listener is this activity, so the click is
                            // dispatched through onClick by view id.
                            AppManager.getInstance().setVerifyFailed(true);
                            showMessageDialog(obj.toString(), PhoneVerificationActi.this);

                            break;

                        case 5890:

                            dismissProgressDialog();
                            navigateNext();

                            break;

                        case 1030: // 错误对话框

                            dismissProgressDialog();

                            // Unlike showMessageDialog, this dialog cannot be cancelled and must
                            // be closed with OK.
                            ConfirmDialog ed = new ConfirmDialog(that, true);
                            ed.setMessage(obj.toString());
                            ed.setCancelable(false);
                            ed.setPositiveButton(R.string.ok, null);
                            ed.show();
                            break;

                        case 1029: // 错误码对话框

                            dismissProgressDialog();

                            // Payloads that are not strings only dismiss the progress dialog.
                            if (obj instanceof String) {
                                showErrorDialog((String) obj);
                            }

                            break;

                        case 6148: // 第三方返回成功

                            dismissProgressDialog();
                            goTo(ThreePartyVerificationActi.class);

                            break;

                        case 5892:

                            ActivityStack2.getInstance(that).clearAll(that);
                            break;

                        case 18433:

                            dismissProgressDialog();
                            // The checkbox appears only for a non-empty list, and updateNextButton
                            // then requires it to be checked. The limited-video dialog is checked
                            // afterwards either way.
                            ArrayList agreements = (ArrayList) obj;
                            if (agreements != null && !agreements.isEmpty()) {
                                agreementList.setAdapter(new AgreementAdapter(that, agreements));
                                agreementCheckBox.setVisibility(View.VISIBLE);
                                agreementCheckBox.setOnClickListener(PhoneVerificationActi.this);
                            }

                            showLimitedVideoDialog();

                            break;

                        case 18434:

                            dismissProgressDialog();
                            ConfirmDialog ed2 = new ConfirmDialog(that);
                            ed2.setContentText((String) obj);
                            ed2.show();
                            break;
                    }
                }

                @Override
                public boolean handleError(int what, int errorCode,
                                           int msgType, int resultCode, Object msg) {

                    // For msgType 4: resultCode 0 cancels the countdown and fetches a new picture
                    // code if the broker needs one. resultCode 2 shows the retry state on the
                    // picture. Any other code just dismisses the progress dialog.
                    if (msgType == 4) {
                        if (resultCode == 0) {
                            countdownTask.cancel();
                            if (DeviceUtil.getQs(that).isPicCodeRequired()) {
                                refreshPicCode();
                            }
                        } else if (resultCode == 2) {
                            if (imageCodeLayout != null) {
                                imageCodeLayout.showRetry();
                            }
                        } else {
                            dismissProgressDialog();
                        }
                    } else if (msgType == 33
                            || msgType == 2) {

                        showErrorPager(msg);

                    } else {
                        dismissProgressDialog();
                    }

                    // This runs in addition to the branches above. A msgType 72 error first
                    // dismisses the progress dialog, then may show the limited-video dialog.
                    if (msgType == 72 && resultCode == 0) {
                        showLimitedVideoDialog();
                    }

                    // Every error is also passed to the base handler after the local handling.
                    return super.handleError(what, errorCode, msgType, resultCode,
                            msg);
                }
            };
        }

        return uiHandler;
    }

    /**
     * Neither variant can be cancelled. When progress can be queried, the button opens the query
     * page and finishes. Otherwise OK cancels the countdown and clears both inputs, which makes
     * the watchers lock both buttons again.
     */
    private void showErrorDialog(String errorMsg) {

        ConfirmDialog ed;

        if (DeviceUtil.canQueryProgress(that)) {
            ed = new ConfirmDialog(that, false);
            ed.setPositiveButton(R.string.query_progress, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DeviceInfo.openQueryProgress(that, DeviceUtil.getQs(that));
                    finish();
                }
            });

        } else {
            ed = new ConfirmDialog(that, true);
            ed.setPositiveButton(R.string.ok, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    countdownTask.cancel();

                    if (phoneInput != null) {
                        phoneInput.setText("");
                    }

                    if (authCodeInput != null) {
                        authCodeInput.setText("");
                    }
                }
            });
        }

        ed.setMessage(errorMsg);
        ed.setCancelable(false);
        ed.show();
    }

    private void updateHotlineView(Qs qs) {

        final String phone;
        String qsId = qs.getQsId();

        // The hotline row appears only for broker ids 100, 339 and 339n that have a non-empty
        // hotline. The number is underlined through Html, and tapping it opens the call dialog.
        if (qs != null && ("100".equals(qsId) || "339".equals(qsId) || "339n".equals(qsId)) &&
                !TextUtils.isEmpty(qs.getHotLine())) {

            findViewById(R.id.ll_phone).setVisibility(View.VISIBLE);
            phone = qs.getHotLine();
            TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
            tv_phone.setText(Html.fromHtml(String.format("<u>%s</u>", phone)));
            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHotlineDialog(phone);
                    onEventWithQsName("g_click_sjyz_hotline");
                }
            });
        } else {
            findViewById(R.id.ll_phone).setVisibility(View.GONE);
        }
    }

    private void showMessageDialog(String msg, View.OnClickListener listener) {
        ConfirmDialog ed = new ConfirmDialog(that, true);
        ed.setMessage(msg);
        ed.setPositiveButton(R.string.ok, listener);
        ed.show();
    }

    @Override
    public void onStop() {
        hideKeyBoard();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set first so the countdown thread stops at its next wake-up. The removeMessages calls
        // drop queued ticks so no label update runs after destruction.
        destroyed = true;
        noticeDialog = null;
        MessageCenter.getInstance().unregister(this);
        getHandler().removeMessages(1);
        getHandler().removeMessages(0);
        super.onDestroy();
    }

    @Override
    protected void clickLeftLayout() {
        super.clickLeftLayout();

        onEventWithQsName("g_click_sjyz_btn_back");
    }

    /**
     * Dispatches every click on this page by view id, including the bank link, both buttons, the
     * picture, the agreement checkbox and the dialog button.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();

        if (R.id.tv_show_support_bank == id) {

            // When the cards are not loaded yet, the list is shown later by case 514 through
            // showBanksAfterLoad.
            if (kaihuManager.needsBankCardLoad()) {
                showBanksAfterLoad = true;
                requestBankCardInfo(false);

            } else {
                showBankCardList();
            }

            onEventWithQsName("g_click_sjyz_bankcard");

        } else if (R.id.btn_get_authcode == id) { // 发送验证码

            // The checks short-circuit, so an invalid phone gives one toast and the picture code
            // is not checked.
            if (checkPhoneValid() && checkPicCodeValid()) {

                findViewById(R.id.send_code_ok).setVisibility(View.GONE);

                getAuthCodeButton.setLockedTextColor(R.color.btn_color_blue);
                getAuthCodeButton.disable();
                // restart() undoes an earlier cancel so the reused task counts again on its new
                // thread.
                countdownTask.restart();
                new Thread(countdownTask).start();

                // Comparing the label with the repossess text tells a first request from a repeat
                // for analytics.
                if (getAuthCodeButton.getText().equals(getString(R.string.btn_repossess))) {
                    onEventWithQsName("g_click_sjyz_btn_recode");
                } else {
                    onEventWithQsName("g_click_sjyz_btn_code");
                }

                String phone = phoneInput.getText().toString().trim();
                // The phone must be saved before sending, because requestSendCode reads it from
                // AppPaths, not from the input.
                AppPaths.savePhone(that, phone);

                // When the cards are still needed, the SMS is sent only after they load, through
                // requestBankCardInfo(true) and case 514.
                if (kaihuManager.needsBankCardLoad()) {
                    requestBankCardInfo(true);

                } else {
                    requestSendCode();
                }
            }

        } else if (R.id.btn_next_step == id) { // 下一步按钮
            hideKeyBoard();

            onEventWithQsName("g_click_sjyz_btn_next");
            apiClient.logPageStep(null, getString(R.string.phone_code_title));

            // Routing, the verify flag and step data are reset before the phone is checked, so
            // they reset even when validation then fails.
            PageRouter.getInstance().reset();
            AppManager.getInstance().setVerifyFailed(false);

            AppPaths.clearStepData(that);
            String phone = phoneInput.getText().toString().trim();

            if (checkPhoneValid()) {

                AppPaths.savePhone(that, phone);

                // checkAuthCodeFilled returns true for an empty code, so the code is submitted
                // only when one is present.
                if (!checkAuthCodeFilled()) {
                    showProgressDialog(R.string.verify_sms_code_ing);
                    submitAuthCode();
                }
            }

        } else if (R.id.btn_positive == id) {

            navigateNext();
            onEventWithQsName("kh_btn_reupload");

        } else if (R.id.iv_pic_code == id) {

            refreshPicCode();

        } else if (R.id.kh_agreement_cb == id) {

            updateNextButton();
        }
    }

    @Override
    protected void clickRightLayout() {
        super.clickRightLayout();
    }

    private boolean checkPhoneValid() {
        String phoneStr = phoneInput.getText().toString().trim();
        boolean validated = true;

        if (!isPhoneValid(phoneStr)) {
            toast(R.string.toast_unlegal_phone_num);
            validated = false;
        }

        return validated;
    }

    /**
     * Returns true when no picture-code field exists. Otherwise it toasts and returns false for
     * blank input.
     */
    private boolean checkPicCodeValid() {

        if (picCodeInput != null) {
            String picCode = picCodeInput.getText().toString().trim();

            if (picCode.length() == 0) {
                toast(R.string.imgcode_empty);
                return false;

            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Returns true when the code is empty, after a toast. A present code hides the keyboard and
     * returns false.
     */
    private boolean checkAuthCodeFilled() {
        String authCodeStr = authCodeInput.getText().toString().trim();

        boolean empty = false;

        if (!TextUtils.isEmpty(authCodeStr)) {
            hideSoftInputFromWindow();

        } else {
            empty = true;
            toast(R.string.toast_empty_authcode);
        }

        return empty;
    }

    private void requestSendCode() {
        String phone = AppPaths.getPhone(that);
        // Sends an empty picture code when the broker needs none, together with whatever
        // requestTime holds.
        String picCode = picCodeInput != null ? picCodeInput.getText().toString().trim() : "";
        addTaskId(apiClient.sendSmsCode(phone, getHandler(), "1", picCode, requestTime));
    }

    private void requestResendCode() {
        addTaskId(apiClient.resendSmsCode(getHandler(), true));
    }

    /**
     * The flag is stored before the request, so the reply in case 514 knows whether to send the
     * SMS.
     */
    private void requestBankCardInfo(boolean bAsk) {
        sendCodeAfterLoad = bAsk;

        String qsId = getIntent().getStringExtra("qsId");
        addTaskId(kaihuManager.requestBankCards(that, qsId, getHandler()));
    }

    private void submitAuthCode() {
        // The code comes from the input and the phone from AppPaths, which was saved just before
        // in onClick. Success arrives as case 5890 and calls navigateNext.
        String authCodeStr = authCodeInput.getText().toString().trim();

        String phoneStr = AppPaths.getPhone(that);
        boolean isReOpen = getIntent().getBooleanExtra("isReOpen", false);

        addTaskId(apiClient.verifySmsCode(phoneStr, authCodeStr, "1",
                isReOpen, getHandler()));
    }

    private boolean isPhoneValid(String phoneStr) {
        return CardNumberValidator.isPhoneNumber(phoneStr);
    }

    /**
     * Feeds the supported-bank dialog with one cell per bank, showing its name and its logo loaded
     * by ImageLoader with a placeholder. A null list gives zero items.
     */
    class BankCardAdapter extends BaseAdapter {

        private List<BankInfo> bankCards;

        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getBankCard(position);
        }


        public BankCardAdapter(List<BankInfo> bankCards, Context context) {

            this.bankCards = bankCards;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return bankCards == null ? 0 : bankCards.size();
        }

        public BankInfo getBankCard(int position) {
            return bankCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankCardViewHolder viewHolder;

            // Recycles cells through a view holder kept in the view's tag, so the child views are
            // looked up only once per cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_bank_gridview, null);

                viewHolder = new BankCardViewHolder();
                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_bank_icon);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_bank_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BankCardViewHolder) convertView.getTag();
            }

            BankInfo bc = getBankCard(position);

            viewHolder.nameView.setText(bc.getName());

            ImageLoader.with(that).setUrl(bc.getLogoUrl())
                    .setPlaceholder(R.drawable.logo_empty).into(viewHolder.iconView);

            return convertView;
        }

        class BankCardViewHolder {
            ImageView iconView;
            TextView nameView;
        }
    }

    /**
     * The dialog and its adapter are built once from the first non-empty list. Later calls only
     * reshow it, even if AppManager's list has since changed. An empty or null list shows a
     * loading toast instead.
     */
    private void showBankCardList() {

        List<BankInfo> bankinfos = AppManager.getInstance().getBankCards();

        if (bankinfos != null && bankinfos.size() > 0) {

            if (bankCardDialog == null) {
                bankCardDialog = new BankCardListDialog(that);
                bankCardDialog.setTitle(R.string.text_supported_bankcard);
                bankCardDialog.getTitleView().setTextColor(
                        that.getResources().getColor(R.color.black));
                bankCardDialog.setFooterVisibility(View.VISIBLE);
                bankCardDialog.setAdapter(new BankCardAdapter(bankinfos, that));
            }

            if (!bankCardDialog.isShowing()) {
                bankCardDialog.show();
            }

        } else {
            toast(R.string.toast_loading);
        }
    }

    /**
     * Attached to the phone, SMS-code and picture-code inputs. Only phone edits change the
     * get-code button, but any edit re-checks the next button.
     */
    class InputTextWatcher implements TextWatcher {
        EditText et;

        public InputTextWatcher(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (et == phoneInput) {
                String phoneStr = s.toString();

                // Unlocking needs both a valid number and no countdown in progress. Any other text
                // locks the button.
                if (isPhoneValid(phoneStr) && codeSendable) {
                    getAuthCodeButton.setUnlockedBackground(R.drawable.btn_blue_hollow);
                    getAuthCodeButton.setUnlockedTextColor(R.color.title_bar_text);
                    getAuthCodeButton.enable();  // 按钮可用

                } else if ("0000".equals(phoneStr)
                        && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    goTo(ConfigActivity.class);

                } else {
                    getAuthCodeButton.disable(); // 按钮失效
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    }

    /**
     * The agreement checkbox counts only while it is shown, so brokers without agreements need
     * just a filled form.
     */
    private void updateNextButton() {
        if (isFormFilled() && (!agreementCheckBox.isShown() || agreementCheckBox.isChecked())) {
            nextStepButton.enable();

        } else {
            nextStepButton.disable();
        }
    }

    /*
        判断必填内容是否填写
     */
    private boolean isFormFilled() {
        // The phone must be exactly 11 characters, the code at least 4, and the picture code
        // non-empty when that field exists. A 10-character phone, for example, keeps "Next"
        // disabled.
        return phoneInput.getText().length() == 11
                && authCodeInput.getText().length() >= 4
                && (picCodeInput == null || picCodeInput.getText().length() != 0);
    }

}
