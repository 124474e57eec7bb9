/*
 * Collects a login password and a trade password and submits them. Checking the same-password box
 * skips the trade fields: the login pair is validated again as the trade pair and sent as both.
 * Validation is done by checkPwd in the base class, with a type code of 0 or 2. Every checkbox
 * change goes to one PwdCheckChangeListener, each edit field is bound to the custom soft keyboard,
 * and the request runs through one lazily built PasswordRequestTask.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.UserInfoManager;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;
import core.net.task.handler.AccountRequest;

/**
 * 设置密码
 */
public class PasswordSettingActi extends BasePwdActi {

    private TextView passwordHint;

    private TextView tradePasswordHint;

    MyKeyBoardEditText passwordEdit;

    MyKeyBoardEditText confirmPasswordEdit;

    MyKeyBoardEditText tradePasswordEdit;

    MyKeyBoardEditText tradeConfirmEdit;

    private TextView bankTip;

    private TextView stockTip;

    View tradeLayout;

    private CheckBox sameAsTradeCheckBox;

    private CheckBox bankCheckBox;

    private CheckBox stockCheckBox;

    /**
     * Colors the first occurrence of a fixed phrase in each of the two tip strings. The span runs
     * from the phrase start to its start plus its length, exclusive at both ends. When a phrase is
     * missing, that TextView keeps its layout text.
     */
    private void highlightTips() {
        String bankTips;
        {
            bankTips = getResources().getString(R.string.tips_bank);
            String bankPhrase = "用于银行卡转账";
            if (bankTips.contains(bankPhrase)) {
                int index = bankTips.indexOf(bankPhrase);
                int endIndex = index + bankPhrase.length();
                SpannableStringBuilder span = new SpannableStringBuilder(bankTips);
                if (index != 0 && endIndex != 0) {
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dw_color_bfbfbf)),
                            index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                bankTip.setText(span);
            }
        }

        {
            String stockTips = getResources().getString(R.string.tips_stock);
            String stockPhrase = "用于股票交易";
            if (stockTips.contains(stockPhrase)) {
                int index = stockTips.indexOf(stockPhrase);
                int endIndex = index + stockPhrase.length();
                SpannableStringBuilder span = new SpannableStringBuilder(stockTips);
                if (index != 0 && endIndex != 0) {
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dw_color_bfbfbf)),
                            index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                stockTip.setText(span);
            }

        }
    }

    /**
     * Returns the error from checkPwd, or null when the input passes. All values are trimmed
     * first. With the same-password box checked, the login pair is passed again as the trade pair
     * with type 0. Otherwise the separate trade fields are read with type 2.
     */
    private String checkInput() {
        String password = passwordEdit.getText().toString().trim();
        String confirmString = confirmPasswordEdit.getText().toString().trim();
        String tradePwd;
        String confirmStr;
        int type;
        if (sameAsTradeCheckBox.isChecked()) {
            tradePwd = password;
            confirmStr = confirmString;
            type = 0;
        } else {
            tradePwd = tradePasswordEdit.getText().toString().trim();
            confirmStr = tradeConfirmEdit.getText().toString().trim();
            type = 2;
        }
        return checkPwd(password, confirmString, tradePwd, confirmStr, type);
    }

    private AccountRequest mHandler;

    /**
     * Created on first use so every password request reports to the same handler.
     */
    private AccountRequest getHandler() {
        if (null == mHandler) {
            mHandler = new PasswordRequestTask(this, that);
        }
        return mHandler;
    }

    /**
     * One listener is shared by the bank, stock and same-password checkboxes.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new PwdCheckChangeListener(this);

    private void initViews() {
        passwordHint = (TextView) findViewById(R.id.login_password_hint);
        tradePasswordHint = (TextView) findViewById(R.id.ts_pwd_hint);
        passwordEdit = (MyKeyBoardEditText) findViewById(R.id.login_password_edittext);
        confirmPasswordEdit = (MyKeyBoardEditText) findViewById(R.id.login_password_affirm_edit);
        tradePasswordEdit = (MyKeyBoardEditText) findViewById(R.id.trade_password);
        tradeConfirmEdit = (MyKeyBoardEditText) findViewById(R.id.trade_password_affirm);
        // Hint watchers go only on the two first-entry fields, not on the confirm fields.
        passwordEdit.addTextChangedListener(new BasePwdActi.PwdHintWatcher(passwordHint));
        tradePasswordEdit.addTextChangedListener(new BasePwdActi.PwdHintWatcher(tradePasswordHint));
        // All four fields use the custom soft keyboard from the base class.
        passwordEdit.bindSoftInput(getCustomSoftInput());
        confirmPasswordEdit.bindSoftInput(getCustomSoftInput());
        tradePasswordEdit.bindSoftInput(getCustomSoftInput());
        tradeConfirmEdit.bindSoftInput(getCustomSoftInput());

        bankCheckBox = (CheckBox) findViewById(R.id.login_password_check_box);
        bankCheckBox.setOnCheckedChangeListener(checkListener);
        stockCheckBox = (CheckBox) findViewById(R.id.ts_check_box);
        stockCheckBox.setOnCheckedChangeListener(checkListener);
        sameAsTradeCheckBox = (CheckBox) findViewById(R.id.same_as_stock_password);
        tradeLayout = findViewById(R.id.trade_layout);
        sameAsTradeCheckBox.setOnCheckedChangeListener(checkListener);

        bankTip = (TextView) findViewById(R.id.login_password_setting_info);

        stockTip = (TextView) findViewById(R.id.chuangye_contact_person);

        highlightTips();

        findViewById(R.id.kh_password_back).setOnClickListener(new BackClickListener(this));

        // The encryption tip is recolored, and the extra view shown, only when both the tip flag
        // and encryption are enabled.
        if (AccountManager.isShowEncryptTips(that) && AccountManager.isEncryptEnabled(that)) {
            TextView textView = (TextView) findViewById(R.id.encryption_tips);
            textView.setTextColor(getResources().getColor(R.color.dw_color_3A87E0));
            textView.setText(R.string.dw_encryption_tips1);
            findViewById(R.id.safecodeoldls).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window when it does open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dw_kh_password_setting_layout);
        setRightClickType(3);
        String title = getString(R.string.dw_kh_password_title);
        setMidText(title);
        AccountManager2.getInstance(that).onPageShow(null, title);
        setBackType(4);
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.password_bottom_next_btn == v.getId()) {
            // The keyboard is hidden before validation runs.
            hideKeyBoard();
            String err = checkInput();
            if (null == err && !isProgressIng()) {
                showProgressDialog(R.string.dw_please_input_wait);
                // Passwords are re-read and trimmed as in checkInput. With the same-password box
                // checked, the login password is also sent as the fund password.
                String loginPwd = passwordEdit.getText().toString().trim();
                String fundPwd = tradePasswordEdit.getText().toString().trim();
                if (sameAsTradeCheckBox.isChecked()) {
                    fundPwd = loginPwd;
                }
                // Whether to encrypt is passed in from the stored user config.
                AccountManager2.getInstance(that).setPassword(getHandler(), loginPwd,
                        fundPwd, null, UserInfoManager.getConfig(that).isNeedEncryptPW());
                // The click event is logged only when a request is actually sent.
                onEventWithQsName("g_click_szmm_btn_next");
            } else {
                toast(err);
            }
        }
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_szmm_btn_back");
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_szmm");
    }
}
