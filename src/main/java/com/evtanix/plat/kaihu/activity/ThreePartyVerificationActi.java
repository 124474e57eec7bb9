/*
 * Runs the SMS step of binding a bank card: it shows the stored name, mobile and card as
 * read-only, sends an SMS code for that card, and submits the code to complete the binding.
 * Get-code validates phone and card, starts a CountdownTask on a new thread that posts a tick each
 * second to timerHandler, and sends the SMS request. Submit validates every input and sends the
 * bind. checkBankInput and checkSubmitInput fill the fields that both requests read, so they must
 * run first; both requests reply to one handler, which uses the saved task ids to tell which one
 * failed.
 */
package com.evtanix.plat.kaihu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.AccountPrefs;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.util.BankCardFormatter;
import com.evtanix.plat.kaihu.util.CardNumberValidator;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.ClearEditText;

public class ThreePartyVerificationActi extends BaseActivity implements View.OnFocusChangeListener {
    private static final String TAG = ThreePartyVerificationActi.class.getSimpleName();
    private ClearEditText phoneInput;//手机号
    private ClearEditText authCodeInput;//验证码
    private ClearEditText bankAccountInput;//银行卡
    private LockableButton getCodeButton;//获取验证码按钮
    private LockableButton submitButton;//立即开通按钮
    private TextView nameText;//姓名
    private TextView bankNameText;//银行名称
    private TextView tipText;//提示

    private AppManager userManager;//用户业务
    private Analytics requestManager;//请求业务

    /**
     * Created once in fillUserInfo and reused for every countdown; restart and cancel flip its
     * flag.
     */
    private CountdownTask countdownTask;
    private TaskHandler smsTaskHandler;

    /**
     * This id and bindTaskId let handleError tell a failed SMS request from a failed bind.
     */
    private int sendSmsTaskId;
    private int bindTaskId;
    private String phone;//手机号
    private String authCode;//验证码
    private String bankAccount;//银行卡
    private String serialNo;//序列号
    private String bankNo;//银行编号

    /**
     * Created during field setup, so it is tied to the thread that builds the activity and runs
     * these UI updates there. A what of 1 shows the seconds left and a what of 2 restores the
     * button.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                int time = msg.arg1;
                getCodeButton.setText(String.format(getString(R.string.btn_wait_to_repossess), String.valueOf(time)));
            } else if (what == 2) {
                getCodeButton.setBackgroundRes(R.drawable.btn_blue_hollow);
                getCodeButton.setTextColorRes(R.color.title_bar_text);
                getCodeButton.enable();
                getCodeButton.setText(getString(R.string.btn_repossess));
            }
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.page_three_party_verify);
        setMidText(R.string.sms_verify);
        Analytics.getInstance(that).recordPage(null, getString(R.string.sms_verify));
        setBackType(1);
        setRightClickType(3);
        initViews();
        fillUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops a running CountdownTask and drops ticks still queued.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        timerHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        phoneInput = (ClearEditText) findViewById(R.id.et_phone_num);
        authCodeInput = (ClearEditText) findViewById(R.id.et_auth_code);
        bankAccountInput = (ClearEditText) findViewById(R.id.et_bank_account);
        // All three fields report focus changes to onFocusChange, which recomputes whether submit
        // is allowed.
        phoneInput.setOnFocusChangeListener(this);
        authCodeInput.setOnFocusChangeListener(this);
        bankAccountInput.setOnFocusChangeListener(this);
        // The field's text can hold spaces, which checkBankInput strips before validating or
        // sending.
        BankCardFormatter.attach(bankAccountInput);

        getCodeButton = (LockableButton) findViewById(R.id.btn_get_auth_code);
        submitButton = (LockableButton) findViewById(R.id.btn_submit);
        submitButton.disable();

        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        nameText = (TextView) findViewById(R.id.tv_name);
        tipText = (TextView) findViewById(R.id.tv_tip);

        String content = tipText.getText().toString();
        String key = getString(R.string.sms_verity_bus_time);
        // Only the first occurrence of the key is colored red. Example: "abcKEYdef" with key "KEY"
        // gives start 3, so the span covers 3 to 6; when the key is absent the tip keeps its plain
        // text.
        int start = content.indexOf(key);
        Logger.debug(TAG, "start=" + start);
        if (start != -1) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            ForegroundColorSpan styleSpan = new ForegroundColorSpan(Color.RED);
            // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the span's end take the red color
            // too.
            ssb.setSpan(styleSpan, start, start + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tipText.setText(ssb);
        }

        getCodeButton.setBackgroundRes(R.drawable.btn_blue_hollow);
        getCodeButton.setTextColorRes(R.color.title_bar_text);
        getCodeButton.enable();
        // This overrides the disable above, so submit starts enabled until the first focus change
        // runs updateSubmitButton.
        submitButton.enable();
    }

    private void fillUserInfo() {
        requestManager = Analytics.getInstance(that);
        userManager = AppManager.getInstance();
        // Must exist before any get-code press, since onClick restarts it.
        countdownTask = new CountdownTask();
        AppPaths.getBankNo(that);
        String bankAccount = AppPaths.getBankAccount(that);
        String mobile = AppPaths.getMobile(that);
        String name = AccountPrefs.getUserName(that);

        bankNameText.setText("\u5de5\u5546\u94f6\u884c");
        bankAccountInput.setText(bankAccount);
        // Card and phone come from storage and cannot be edited, so the SMS and bind use the
        // stored values.
        bankAccountInput.setEditable(false);
        phoneInput.setText(mobile);
        phoneInput.setEditable(false);
        nameText.setText(name);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_get_auth_code) {
            Logger.debug(TAG, "onClick-->mGetAuthCodeButton");
            onEventWithNothing("kh_ghdxyz_btn_auth_code");
            String phone = phoneInput.getText().toString().trim();
            // The phone is checked first; checkBankInput then also caches bankAccount and bankNo
            // for requestSmsCode.
            if (!isPhoneValid(phone)) {
                toast(R.string.toast_unlegal_phone_num);
            } else if (checkBankInput()) {
                getCodeButton.disable();
                // The stop flag is reset before the new thread starts; otherwise a task cancelled
                // after an earlier SMS failure would exit at once.
                countdownTask.restart();
                // Each press starts a fresh thread, and get-code stays disabled until that thread
                // posts its final tick.
                new Thread(countdownTask).start();
                requestSmsCode();
            }
        } else if (id == R.id.btn_submit) {
            onEventWithNothing("kh_ghdxyz_btn_upload");
            if (checkSubmitInput()) {
                showProgressDialog(R.string.bind_sms_bank_ing);
                submitBinding();
            }
        }
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        // Relies on bankNo and bankAccount just set by checkBankInput in onClick.
        sendSmsTaskId = requestManager.sendBankSms(getSmsTaskHandler(), phone, bankNo, bankAccount);
        addTaskId(sendSmsTaskId);
    }

    /**
     * 提交绑定
     */
    private void submitBinding() {
        // Relies on the phone, authCode and serialNo fields just filled by checkSubmitInput, and
        // on the bank fields from checkBankInput.
        bindTaskId = requestManager.bindBank(getSmsTaskHandler(), bankNo, bankAccount, authCode, serialNo, phone);
        addTaskId(bindTaskId);
    }

    private TaskHandler getSmsTaskHandler() {
        if (null == smsTaskHandler) {
            smsTaskHandler = new com.common.base.task.BaseTaskHandler(that) {
                @Override
                public void handleMessage(int what, int arg1, Object obj) {
                    super.handleMessage(what, arg1, obj);
                    // A successful SMS send is only logged; the countdown keeps running.
                    if (what == 14849) {
                        Logger.debug(TAG, "MSG_SEND_SMS_BANK_SUCC");
                    } else if (what == 14850) {
                        Logger.debug(TAG, "MSG_BIND_SMS_BANK_SUCC");
                        onEventWithQsName("kh_ghdxyz_btn_upload_suc");
                        toast(R.string.bink_bind_succ);
                        // A successful bind opens the result page with flag false and closes this
                        // page.
                        goTo(ApplyResultActi.createIntent(that, false));
                        finish();
                    }
                }

                @Override
                public void handleError(int what, int arg1, Object obj) {
                    super.handleError(what, arg1, obj);
                    // arg1 is compared with the saved task ids. An SMS failure cancels the
                    // countdown, whose loop exits after its current sleep and posts the final
                    // tick, unlocking get-code again; a bind failure drops the progress dialog.
                    if (arg1 == sendSmsTaskId) {
                        countdownTask.cancel();
                    } else if (arg1 == bindTaskId) {
                        onEventWithQsName("kh_ghdxyz_btn_upload_fail");
                        dismissProgressDialog();
                    }
                }
            };
        }
        return smsTaskHandler;
    }

    //检查提交输入
    private boolean checkSubmitInput() {
        boolean result = false;
        // These fields are overwritten even when validation fails, and submitBinding reads them
        // only after every check passes.
        phone = phoneInput.getText().toString().trim();
        authCode = authCodeInput.getText().toString().trim();
        serialNo = AppPaths.getSerialNo(that);
        if (!isPhoneValid(phone)) {
            toast(R.string.toast_unlegal_phone_num);
        } else if (TextUtils.isEmpty(authCode)) {
            toast(R.string.toast_empty_authcode);
        } else if (TextUtils.isEmpty(serialNo)) {
            toast(R.string.toast_serial_no_empty);
        } else if (checkBankInput()) {
            result = true;
        }
        return result;
    }

    /**
     * 银行卡输入检查
     */
    private boolean checkBankInput() {
        boolean result = false;
        // Spaces are removed after trimming, e.g. "6222 0200 1234 5678" becomes
        // "6222020012345678".
        bankAccount = bankAccountInput.getText().toString().trim().replace(" ", "");
        bankNo = AppPaths.getBankNo(that);
        // The checks run in this order and only the first failure is toasted; a missing bank
        // number is reported before anything about the card.
        if (TextUtils.isEmpty(bankNo)) {
            toast(R.string.toast_bank_no_empty);
        } else if (TextUtils.isEmpty(bankAccount)) {
            toast(R.string.bank_account_empty);
        } else if (!CardNumberValidator.isValidBankCard(bankAccount)) {
            toast(R.string.bank_account_invalid);
        } else {
            result = true;
        }
        return result;
    }

    //手机号码验证
    private boolean isPhoneValid(String phone) {
        return CardNumberValidator.isValidPhone(phone);
    }

    /**
     * Submit stays locked while a field has focus. The phone and account fields are read-only here
     * and never take focus, so they start false; the code field decides.
     */
    boolean phoneFocused = false;
    boolean authFocused = true;
    boolean bankFocused = false;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.et_phone_num) {
            phoneFocused = hasFocus;
        } else if (id == R.id.et_auth_code) {
            authFocused = hasFocus;
        } else if (id == R.id.et_bank_account) {
            bankFocused = hasFocus;
        }
        updateSubmitButton();
    }

    /**
     * Submit is enabled only when no field has focus. Example: the code field losing focus sets
     * authFocused false, and since the two read-only fields never take focus, all three are false
     * and submit unlocks.
     */
    private void updateSubmitButton() {
        if (phoneFocused || authFocused || bankFocused) {
            submitButton.disable();
        } else {
            submitButton.enable();
        }
    }

    private class CountdownTask implements Runnable {
        /**
         * volatile so a cancel from the main thread is seen by the counting thread on its next
         * loop check.
         */
        private volatile boolean stopped = false;

        public void cancel() {
            stopped = true;
        }

        public void restart() {
            stopped = false;
        }

        @Override
        public void run() {
            //倒计时
            int time = 60;
            // Counts 60 down to 0, posting 61 ticks about a second apart; with time at -1 or the
            // stop flag set, the loop ends.
            while (time >= 0 && !stopped) {
                try {
                    Message message = timerHandler.obtainMessage();
                    message.arg1 = time;
                    message.what = 1;
                    timerHandler.sendMessage(message);
                    Thread.sleep(1000);
                    time--;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Posted whether the count finished or was cancelled, so the button is always restored
            // when the thread ends.
            timerHandler.sendMessage(timerHandler.obtainMessage(2));
        }
    }
}
