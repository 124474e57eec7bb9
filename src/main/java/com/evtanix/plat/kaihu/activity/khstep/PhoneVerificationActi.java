/*
 * Runs the phone-verification step: the user enters a phone number and an SMS code, plus an image
 * code once that field is shown, and each request goes to AccountManager2 or ConfigManager with
 * one lazily created VerifyCallback as the result target. Tapping send locks the button and starts
 * a CountdownTask on TaskExecutor. The task posts what=0 ticks and a final what=1 message to that
 * same callback object, and it shares the volatile canResend and destroyed flags with the UI
 * thread. Bank-card mode replaces the image-code request with a bank-card verify request. goNext
 * moves on to a pending page if one is set, otherwise to the page PageRouter gives.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.ConfigActivity;
import com.evtanix.plat.kaihu.common.ActivityStack;
import com.evtanix.plat.kaihu.common.BankNotice;
import com.evtanix.plat.kaihu.common.CipherProvider;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.manager.ImageLoader.ImageRequest;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import com.evtanix.plat.kaihu.manager.record.ActivityRecord;
import com.evtanix.plat.kaihu.model.Bank;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.statistics.StatisticsReporter;
import com.evtanix.plat.kaihu.util.AccountValidator;
import com.evtanix.plat.kaihu.util.AppExitManager;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.TaskExecutor;
import com.evtanix.plat.kaihu.view.BankPickerDialog;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandListView;
import com.evtanix.plat.kaihu.view.ImageCodeLayout;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

import java.util.List;

import sdk.framework.core.event.EventBus;
import sdk.framework.core.event.EventListener;
import sdk.framework.core.task.AccountRequest;

public class PhoneVerificationActi extends BaseActivity implements EventListener {

    private LockableButton nextButton;
    private TextView noticeText;

    /**
     * Volatile because the countdown worker reads it on every loop pass; onDestroy sets it so the
     * loop stops.
     */
    private volatile boolean destroyed = false;

    /**
     * Cleared by submitCodeVerify before each SMS code submission.
     */
    boolean verifyPending;

    /**
     * When non-null, goNext navigates here instead of asking PageRouter, then resets this to null
     * and pendingIndex to -1.
     */
    private Class<?> pendingClass;

    /**
     * -1 means no pending page; goNext restores this value after using pendingClass.
     */
    private int pendingIndex = -1;

    private ConfirmDialog dialog;

    ExpandListView bankList;
    CheckBox agreeCheckBox;

    private BankPickerDialog bankPicker;
    MyKeyBoardEditText phoneInput;
    MyKeyBoardEditText codeInput;
    LockableButton sendCodeButton;

    /**
     * False while a countdown runs; InputWatcher releases the send button only when this is true,
     * so a valid phone cannot re-enable sending mid-countdown.
     */
    private volatile boolean canResend = true;

    private RelativeLayout qsLayout;

    private ImageView logoImage;

    /**
     * One shared instance from getTaskCallback; request results, countdown messages and the
     * removeMessages calls in onDestroy all use it.
     */
    private AccountRequest taskCallback;

    /**
     * Records which path started the bank-card request: true from the send-code button, false from
     * the bank button.
     */
    boolean reopen = false;

    private boolean firstLoad = true;

    /**
     * A single reused task; resume() must clear its cancel flag before each new run or the loop
     * would exit at once.
     */
    CountdownTask countdown = new CountdownTask();

    @Override
    public void clickBack() {
        super.clickBack();
        onEventWithQsName("g_click_sjyz_btn_back");
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        // Reload repeats the Qs info request with the qsId from the launching intent.
        String qsId = getIntent().getStringExtra(INTENT_KEY_QSID);
        loadQsInfo(qsId);
    }

    @Override
    protected void clickRightLayout() {
        super.clickRightLayout();
    }

    @Override
    public void doFilter(int what, int arg1, int arg2, Object obj) {
        // On event 16897 the activity stops listening and tries the notice again; showNotice
        // returns early if the notice is already visible.
        if (16897 == what) {
            EventBus.getInstance().unregister(this);
            showNotice();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Besides finishing, the activity's entry in ActivityStack is cleared.
        ActivityStack.clearStack(that);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.acti_phone_verification);
        setRightClickType(3);

        // Both managers must be set before initPhoneField, which calls loadQsInfo through
        // taskManager.
        bankManager = ConfigManager.getInstance();
        taskManager = AccountManager2.getInstance(that);

        // Views must be bound first because initPhoneField writes into phoneInput.
        bindViews();

        initPhoneField();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();

        // In bank-card mode the bank button sends the bank-card request with reopen=false;
        // otherwise it opens the bank picker.
        if (R.id.btn_main_visit == id) {
            if (bankManager.isBankCardMode()) {
                fetchBankCardVerify(false);
            } else {
                showBankPicker();
            }
            onEventWithQsName("g_click_sjyz_bankcard");
        } else if (R.id.btn_apply == id) {
            // Both checks toast their own message on failure, so nothing is locked or started
            // unless the phone and image code pass.
            if (!checkPhoneValid() || !checkImageCodeEmpty()) {
                return;
            }
            findViewById(R.id.txt_errmsg).setVisibility(View.GONE);
            sendCodeButton.setLockTextColor(R.color.new_main_color);
            // Lock the button, clear the cancel flag, then start the countdown on a worker thread;
            // without resume() a previous cancel would stop the new run immediately.
            sendCodeButton.lock();
            countdown.resume();
            TaskExecutor.execute(countdown);

            // A button text equal to the retry string marks a resend, so the resend statistics
            // event is reported instead of the first-send one.
            if (sendCodeButton.getText().equals(getString(R.string.retry))) {
                onEventWithQsName("g_click_sjyz_btn_recode");
            } else {
                onEventWithQsName("g_click_sjyz_btn_code");
            }
            String phone = phoneInput.getText().toString().trim();
            // Saved before the request because submitImageCodeVerify reads the phone back from
            // CipherProvider, not from the field.
            CipherProvider.savePhone(that, phone);
            if (bankManager.isBankCardMode()) {
                fetchBankCardVerify(true);
            } else {
                submitImageCodeVerify();
            }
        } else if (R.id.btn_next == id) {
            hideKeyBoard();
            onEventWithQsName("g_click_sjyz_btn_next");
            // Account info, activity records, bank-card mode and cipher state are reset before
            // validation, so they are reset even when the checks below fail.
            taskManager.initAccountInfo(null, getString(R.string.title_default));
            ActivityRecord.getInstance().clearAll();
            ConfigManager.getInstance().setBankCardMode(false);
            CipherProvider.resetState(that);
            String phone = phoneInput.getText().toString().trim();
            if (!checkPhoneValid()) {
                return;
            }
            // This must follow resetState so that submitCodeVerify still finds the phone in
            // CipherProvider.
            CipherProvider.savePhone(that, phone);
            // checkCodeEmpty returns true on an empty code, which aborts here.
            if (checkCodeEmpty()) {
                return;
            }
            showProgressDialog(R.string.verifying);
            submitCodeVerify();
        } else if (R.id.btn_goto_apply == id) {
            goNext();
            onEventWithQsName("kh_btn_reupload");
        } else if (R.id.checkbox == id) {
            refreshNextButton();
        } else if (R.id.img_code == id) {
            requestImageCode();
        }
    }

    @Override
    public void onDestroy() {
        // Set first so the worker loop exits; removing what=1 and what=0 drops any ticks or finish
        // message still queued for this screen.
        destroyed = true;
        dialog = null;
        EventBus.getInstance().unregister(this);
        getTaskCallback().removeMessages(1);
        getTaskCallback().removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsReporter.reportPage(that, "g_page_sjyz");
        // Back type 4 is set by goNext after navigating to a routed page, so returning here clears
        // the activity stack.
        if (mBackType == 4) {
            ActivityStack.clearStack(that);
        }
    }

    @Override
    public void onStop() {
        hideKeyBoard();
        super.onStop();
    }

    private void loadQsInfo(String qsId) {
        // The task id is registered with addTaskId, and the result arrives at the shared callback.
        int taskId = taskManager.requestQsInfo(getTaskCallback(), qsId);
        addTaskId(taskId);
        showProgressDialog(R.string.qs_info_loading);
    }

    /**
     * 验证手机号格式
     */
    final boolean isPhoneValid(String phone) {
        return AccountValidator.isValidPhone(phone);
    }

    /**
     * 显示错误信息dialog
     */
    final void showErrorDialog(String errorMessage) {
        ConfirmDialog dialog;
        // Retryable accounts get a dialog with a retry button; otherwise the dialog's only button
        // finishes the activity. Either way it cannot be cancelled.
        if (AccountManager.isRetryable(that)) {
            dialog = new ConfirmDialog(that, false);
            dialog.setPositiveButton(R.string.retry_immediately, new RetryClickListener(this));
        } else {
            dialog = new ConfirmDialog(that, true);
            dialog.setPositiveButton(R.string.activity_finish,
                    new ConfirmClickListener(this));
        }
        dialog.setMessage(errorMessage);
        dialog.setCancelable(false);
        dialog.show();
    }

    private boolean isInputValid() {
        // Phone must be exactly 11 characters and the SMS code at least 4. For example, a
        // 10-character phone gives false even with a full code.
        if (phoneInput.getText().length() != 11
                || codeInput.getText().length() < 4) {
            return false;
        }
        // imageCodeInput stays null until showImageCodeInput runs, so the image code is only
        // required once that field is on screen.
        if (imageCodeInput != null && imageCodeInput.getText().length() == 0) {
            return false;
        }
        return true;
    }

    private void refreshNextButton() {
        // Next is enabled only when the inputs are complete and the agreement box is either hidden
        // or ticked.
        if (isInputValid()
                && (!agreeCheckBox.isShown() || agreeCheckBox.isChecked())) {
            nextButton.release();
        } else {
            nextButton.lock();
        }
    }

    /**
     * Inverted sense: returns true when the code is empty. The soft keyboard is hidden only when a
     * code is present.
     */
    private boolean checkCodeEmpty() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast(R.string.sms_verify_code_empty_prompt);
            return true;
        }
        hideSoftInputFromWindow();
        return false;
    }

    /**
     * 更新验证码
     */
    final void requestImageCode() {
        // Each refresh stores a new millisecond timestamp; submitImageCodeVerify sends that same
        // string so the typed answer is paired with this image request.
        imageCodeLayout.refresh();
        requestTime = System.currentTimeMillis() + "";
        int taskId = taskManager.requestImageCode(getTaskCallback(), requestTime);
        addTaskId(taskId);
    }

    /**
     * 查询图像验证码请求时间
     */
    private String requestTime;

    final void queryAccountStatus() {
        int taskId = taskManager.queryAccountStatus(getTaskCallback(), true);
        addTaskId(taskId);
    }

    private void submitCodeVerify() {
        String smsCode = codeInput.getText().toString().trim();
        // The phone comes from CipherProvider, where the btn_next handler saved it just before.
        String phone = CipherProvider.getPhone(that);
        verifyPending = false;
        // The reopen extra defaults to false when the intent does not carry it.
        int taskId = taskManager.submitCode(phone, smsCode, "1",
                getIntent().getBooleanExtra(INTENT_KEY_REOPEN_FLAG, false), getTaskCallback());
        addTaskId(taskId);
    }

    /**
     * 校验图像验证码
     */
    final void submitImageCodeVerify() {
        String phone = CipherProvider.getPhone(that);
        // An empty image code is sent when the image field has not been shown.
        String imagecode = imageCodeInput != null ? imageCodeInput.getText()
                .toString().trim() : "";
        int taskId = taskManager.submitImageCode(phone, getTaskCallback(), "1",
                imagecode, requestTime);
        addTaskId(taskId);
    }

    private AccountRequest getTaskCallback() {
        // Created once so that every task, countdown message and removeMessages call targets the
        // same object.
        if (taskCallback == null) {
            taskCallback = new VerifyCallback(this, that);
        }
        return taskCallback;
    }

    /**
     * 下一步
     */
    final void goNext() {
        reportKhStep("register");
        // A pending page takes priority; otherwise the router's next page is used, with
        // ApplyResultActi needing an intent built by its own factory.
        if (pendingClass != null) {
            goTo(pendingClass);
            pendingClass = null;
            pendingIndex = -1;
        } else {
            Class<?> nextPageClass = PageRouter.getInstance(that).getNextPage();
            AppExitManager.getInstance().exit(that);
            if (nextPageClass == ApplyResultActi.class) {
                Intent intent = ApplyResultActi.createIntent(that, false);
                goTo(intent);
            } else {
                goTo(nextPageClass);
            }
            // Marks the screen so that onResume clears the activity stack if the user comes back.
            setBackType(4);
        }

        // Cancelling makes the worker exit at its next check; because breaked is set, it then
        // restores canResend and posts what=1.
        countdown.cancel();
        codeInput.setText("");
        findViewById(R.id.txt_errmsg).setVisibility(View.GONE);
        
        boolean isReOpen = getIntent().getBooleanExtra(INTENT_KEY_REOPEN_FLAG, false);
        
        
        // The activity finishes only when reopening is allowed and the intent was launched with
        // the reopen flag.
        if (AccountManager.isReopenAllowed(that) && isReOpen) {
        	finish();
        }
    }

    private AccountManager2 taskManager;
    private ConfigManager bankManager;

    private void initPhoneField() {
        // Auto-fill defaults to true when the extra is absent.
        boolean autoFillPhoneNum = getIntent().getBooleanExtra(INTENT_KEY_AUTO_FILL_PHONE_NUM,
                true);

        if (autoFillPhoneNum) {
            String phone = CipherProvider.getPhone(that);
            // Only a stored phone that passes validation is filled in. The selection call is
            // wrapped because the stored value may be null or absent from the field, and any
            // exception is only logged.
            if (AccountValidator.isValidPhone(phone)) {
                phoneInput.setText(phone);
            }
            try {
                phoneInput.setSelection(phone.length());
            } catch(Exception e) {
                Logger.error(TAG, e.toString());
            }
        }

        String qsId = getIntent().getStringExtra(INTENT_KEY_QSID);
        String lastQsId = UserInfoManager.getQsId(that);
        // The cached logo is shown at once when the intent's qsId matches the last stored one; the
        // Qs info request is sent in every case.
        if (qsId.equals(lastQsId)) {
            showQsLogo();
        }
        loadQsInfo(qsId);
    }

    @SuppressLint("ResourceAsColor")
    private void bindViews() {
        qsLayout = (RelativeLayout) findViewById(R.id.qs_layout);
        logoImage = (ImageView) findViewById(R.id.qs_icon);

        // The send button starts locked; InputWatcher releases it once the phone is valid.
        sendCodeButton = (LockableButton) findViewById(R.id.btn_apply);
        sendCodeButton.setLockedRes(R.drawable.btn_disabled);
        sendCodeButton.setClickableRes(R.drawable.btn_disabled);
        sendCodeButton.setLockTextColor(R.color.permission_desc);
        sendCodeButton.lock();

        nextButton = (LockableButton) findViewById(R.id.btn_next);
        nextButton.lock();

        phoneInput = (MyKeyBoardEditText) findViewById(R.id.et_phone);
        phoneInput.setKeyBoard(getCustomSoftInput());
        // The same watcher class serves every field; only phone input drives the send button.
        phoneInput.addTextChangedListener(new InputWatcher(phoneInput));

        codeInput = (MyKeyBoardEditText) findViewById(R.id.et_verify_code);
        codeInput.setKeyBoard(getCustomSoftInput());
        codeInput.addTextChangedListener(new InputWatcher(codeInput));

        bankList = (ExpandListView) findViewById(R.id.lv_banks);
        bankList.setBankListener(new BankListListener(this));

        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);

        findViewById(R.id.btn_main_visit).setOnClickListener(this);

        noticeText = (TextView) findViewById(R.id.txt_notice);
        // Any notice already configured is shown now; the bus registration lets doFilter show one
        // that arrives later.
        showNotice();
        EventBus.getInstance().register(this);
    }

    private void requestPhoneVerify(String phone, String verifyCode) {
        showProgressDialog(R.string.verifying_phone);
        // The result of the phone check arrives at the shared callback.
        int taskId = taskManager.verifyPhone(getTaskCallback(), phone, verifyCode);
        addTaskId(taskId);
    }

    private boolean checkImageCodeEmpty() {
        // Returns true (passes) when no image field is shown or it has text; it toasts and returns
        // false only for a shown but empty field.
        if (imageCodeInput == null
                || imageCodeInput.getText().toString().trim().length() != 0) {
            return true;
        }
        toast(R.string.require_img_code);
        return false;
    }

    private boolean checkPhoneValid() {
        String phone = phoneInput.getText().toString().trim();
        if (!isPhoneValid(phone)) {
            toast(R.string.tip_invalid_phone_num);
            return false;
        }
        return true;
    }

    private void updateHotLine(Qs qs) {
        String hotLine;
        String qsId = qs.getQsId();

        // The hotline row appears only for qs ids "100", "339" and "339n" with a non-empty
        // hotline. The number is underlined, and tapping it goes to HotLineClickListener.
        if (qs != null && ("100".equals(qsId) || "339".equals(qsId) || "339n".equals(qsId))
                && !TextUtils.isEmpty(qs.getHotLine())) {
            findViewById(R.id.tv_hotline).setVisibility(View.VISIBLE);
            hotLine = qs.getHotLine();
            TextView hotLineText = (TextView) findViewById(R.id.tv_hotline_desc);
            hotLineText.setText(Html.fromHtml(String.format("<u>%s</u>", hotLine)));
            hotLineText.setOnClickListener(new HotLineClickListener(this, hotLine));
        } else {
            findViewById(R.id.tv_hotline).setVisibility(View.GONE);
        }
    }

    private void showConfirmDialog(String message, View.OnClickListener listener) {
        // The dialog's single button uses the finish label and runs the caller's listener.
        ConfirmDialog dialog = new ConfirmDialog(that, true);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.activity_finish, listener);
        dialog.show();
    }

    final void showQsLogo() {
        String qsName = AccountManager.getQsName(that);
        // With no stored name, the default title is used and the logo area is hidden; otherwise
        // the logo URL comes from the Qs info saved in UserInfoManager.
        if (TextUtils.isEmpty(qsName)) {
            setMidText(R.string.title_default);
            qsLayout.setVisibility(View.GONE);
        } else {
            setMidText(qsName);
            qsLayout.setVisibility(View.VISIBLE);
            ImageRequest request = ImageLoader.with(that);
            Qs qs = UserInfoManager.getQsInfo(that);
            request.load(qs.getQsLogoUrl());
            request.placeholder(R.drawable.default_logo);
            request.into(logoImage);
        }
    }

    /**
     * onTextChanged acts only for the phone field; afterTextChanged refreshes the next button for
     * every watched field.
     */
    class InputWatcher implements TextWatcher {

        EditText target;

        public InputWatcher(EditText editText) {
            this.target = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
             {
                if (target != phoneInput) {
                    return;
                }
                String phone = s.toString();
                // Send is released only for a valid phone with no countdown running. Typing "0000"
                // in a debuggable build opens ConfigActivity instead.
                if (isPhoneValid(phone) && canResend) {
                    sendCodeButton.setClickableRes(R.drawable.btn_disabled);
                    sendCodeButton.setClickableTextColorRes(R.color.btn_disabled_text_color);
                    sendCodeButton.release();
                } else if ("0000".equals(phone)
                        && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    goTo(ConfigActivity.class);
                } else {
                    sendCodeButton.lock();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshNextButton();
        }
    }

    private void showBankPicker() {
        List<Bank> bankList = ConfigManager.getInstance().getBankList();
        // A null or empty bank list only produces a toast.
        if (bankList == null || bankList.size() <= 0) {
            toast(R.string.empty_bank_list);
            return;
        }
        // The picker and its adapter are built once from the list at first use; later calls only
        // show the existing dialog.
        if (bankPicker == null) {
            bankPicker = new BankPickerDialog(that);
            bankPicker.setTitle(R.string.support_bank);
            bankPicker.getTitleView().setTextColor(that.getResources().getColor(R.color.black1));
            bankPicker.setSelection(0);
            bankPicker.setAdapter(new BankListAdapter(bankList, that));
        }
        if (!bankPicker.isShowing()) {
            bankPicker.show();
        }
    }

    private void showNotice() {
        // Returns early when the notice is already visible, so repeated calls from bindViews and
        // doFilter do nothing further.
        if (noticeText.getVisibility() == View.VISIBLE) {
            return;
        }
        BankNotice notice = ConfigManager.getInstance().getBankNotice();
        if (notice == null || TextUtils.isEmpty(notice.getNoticeText())) {
            return;
        }
        noticeText.setVisibility(View.VISIBLE);
        noticeText.setText(notice.getNoticeText());
    }

    class BankListAdapter extends BaseAdapter {

        private List<Bank> banks;
        private LayoutInflater inflater;

        public BankListAdapter(List<Bank> bankList, Context context) {
            banks = bankList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return banks == null ? 0 : banks.size();
        }

        @Override
        public Bank getItem(int i) {
            return banks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankItemHolder holder;
            // Inflated rows keep their holder in the view tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_bank, null);
                holder = new BankItemHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.img_logo);
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (BankItemHolder) convertView.getTag();
            }

            Bank bank = getItem(position);
            holder.nameText.setText(bank.getLocalBankName());
            ImageRequest request = ImageLoader.with(that);
            request.load(bank.getLogoSmallUrl());
            request.placeholder(R.drawable.default_icon);
            request.into(holder.logo);

            return convertView;
        }

        class BankItemHolder {
            ImageView logo;
            TextView nameText;
        }
    }

    ImageCodeLayout imageCodeLayout;
    private MyKeyBoardEditText imageCodeInput;

    /**
     * 显示图像验证码相关UI
     */
    final void showImageCodeInput() {
        findViewById(R.id.divider_code_img).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_img_verification).setVisibility(View.VISIBLE);
        // The image-code views are looked up only here; before this call, imageCodeInput is null
        // and every check treats the image code as not required.
        imageCodeLayout = (ImageCodeLayout) findViewById(R.id.img_code);
        imageCodeInput = (MyKeyBoardEditText) findViewById(R.id.edt_input_img_code);
        imageCodeInput.setKeyBoard(getCustomSoftInput());
        imageCodeInput.setMaxLength(5);
        imageCodeInput.addTextChangedListener(new InputWatcher(imageCodeInput));
        // The layout reports verification events back to this activity.
        imageCodeLayout.setVerifyCallback(this);
    }

    final void requestSmsCode(String phone) {
        showProgressDialog(R.string.wait_send_sms);
        int taskId = taskManager.sendSms(getTaskCallback(), phone);
        addTaskId(taskId);
    }

    final void showUrgentNotice(Qs qs) {
        String url = qs.getUrgentNotice();
        // No URL means no notice page; otherwise the URL opens in BrowserActivity.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent in = BrowserActivity.getIntent(that, getString(R.string.qs_notice), url);
        goTo(in);
    }

    /**
     * The three extras are read back by initPhoneField, submitCodeVerify and goNext.
     */
    public static Intent createIntent(Context context, String qsId,
                                      boolean autoFillPhoneNum, boolean isReopen) {
        Intent intent = new Intent(context, PhoneVerificationActi.class);
        intent.putExtra(INTENT_KEY_QSID, qsId);
        intent.putExtra(INTENT_KEY_AUTO_FILL_PHONE_NUM, autoFillPhoneNum);
        intent.putExtra(INTENT_KEY_REOPEN_FLAG, isReopen);
        return intent;
    }

    /**
     * Runs on a worker thread and talks to the UI only through messages posted to the shared
     * callback.
     */
    class CountdownTask implements Runnable {
    	
    	private volatile boolean breaked;

        private CountdownTask() {
        }
    	
    	public void resume() {
    		breaked = false;
    	}

        @Override
        public void run() {
            // The count decrements before each post, so a 60-second wait sends arg1 values 59 down
            // to 0, one per second.
            int countdown = AccountManager.isLongWait(that) ? 120 : 60;
            canResend = false;
            while (countdown > 0 && !destroyed && !breaked) {
                --countdown;
                try {
                    // 通知主线程更新UI
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = countdown;
                    getTaskCallback().sendMessage(msg);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Resend is re-enabled and what=1 posted unless the activity was destroyed without a
            // cancel; when destroyed and not cancelled, nothing is posted.
            if (!destroyed || breaked) {
                canResend = true;
                getTaskCallback().obtainMessage(1).sendToTarget();
                
            }
        }
        
        /**
         * The flag is read at the next loop check, so the worker may still sleep up to one second
         * before stopping.
         */
        public void cancel() {
        	breaked = true;
        }
    }

    private static final String INTENT_KEY_QSID = "qsId";
    private static final String INTENT_KEY_AUTO_FILL_PHONE_NUM = "auto_fill_phone_num";
    private static final String INTENT_KEY_REOPEN_FLAG = "isReOpen";

    /** 银行卡流程请求参数 **/
    private void fetchBankCardVerify(boolean reopen) {
        // The flag is stored before the request; the bank-card request uses the intent's qsId and
        // reports to the shared callback.
        this.reopen = reopen;
        String qsId = getIntent().getStringExtra(INTENT_KEY_QSID);
        addTaskId(bankManager.loadBankCardVerify(that, qsId, getTaskCallback()));
    }
}
