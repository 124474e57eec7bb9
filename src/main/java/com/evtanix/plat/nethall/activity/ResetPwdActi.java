/*
 * Lets the user set new passwords for whichever of the two password kinds AccountCapability
 * reports as open, and sends them through DataManager.resetPassword. initView picks mode and the
 * visible sections. After that, focus events from the four keyboard fields and checkbox changes
 * both lead into updateNextButton, which enables the next button from four boolean flags and the
 * mode. onClick validates through the base class, shows a progress dialog and submits with one
 * reused callback that leads to WtResultActi. A single KeyboardHelper serves all four fields, and
 * back or the left title action hide it before anything else.
 */
package com.evtanix.plat.nethall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.AccountCapability;
import com.evtanix.plat.kaihu.activity.BasePwdActi;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.DataManager;
import com.evtanix.plat.kaihu.util.KeyboardHelper;
import com.evtanix.plat.kaihu.view.ClearEditText;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

public class ResetPwdActi extends BasePwdActi implements ClearEditText.OnEditFocusChangeListener {
    private LinearLayout jiaoyiPassLayout;
    private RelativeLayout sameZijinLayout;
    private LinearLayout zijinPasswordLayout;
    private CheckBox passwordCheckbox;
    private CheckBox showJiaoyiCheckbox;
    private CheckBox showZijinCheckbox;
    private LockableButton nextButton;
    private TextView zijinIntroText;//资金密码说明文字
    private TextView ruleText;
    private int mode;//0: 仅交易密码; 1: 仅资金密码; 2: 交易密码和资金密码
    private MyKeyBoardEditText jiaoyiPwEdit;
    private MyKeyBoardEditText jiaoyiConfirmEdit;
    private TextView jiaoyiStrengthHint;
    private MyKeyBoardEditText zijinPwEdit;
    private MyKeyBoardEditText zijinConfirmEdit;
    private TextView zijinStrengthHint;

    /**
     * Each flag holds the last hasFocus value that onEditFocusChange reported for its field and
     * starts true, so the next button stays disabled until every field that counts for the current
     * mode has reported false.
     */
    private boolean jiaoyiPwValid = true;
    private boolean jiaoyiConfirmValid = true;
    private boolean zijinPwValid = true;
    private boolean zijinConfirmValid = true;

    private KeyboardHelper keyboardHelper;
    /**
     * Shared by the three checkboxes. The first box hides the second section when checked and
     * shows it when cleared, and each show box switches text visibility on its own pair of fields.
     * Every change ends in updateNextButton because the first box changes which flags count.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();

            if (id == R.id.passwordCheckbox) {
                if (isChecked) {
                    zijinPasswordLayout.setVisibility(View.GONE);
                } else {
                    zijinPasswordLayout.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.checkbox_show_jiaoyi_pwd) {
                setPasswordVisible(isChecked, jiaoyiPwEdit, jiaoyiConfirmEdit);
            } else if (id == R.id.checkbox_show_zijin_pwd) {
                setPasswordVisible(isChecked, zijinPwEdit, zijinConfirmEdit);
            }

            updateNextButton();
        }
    };
    private TaskCallback resetCallback;

    /**
     * Mode 2 with passwordCheckbox checked looks only at the first pair, as mode 0 does; mode 2
     * unchecked needs all four flags false; mode 1 looks only at the second pair. Example: mode 2,
     * box checked, first pair both false and second pair still true gives enable. Any other mode
     * value leaves the button unchanged.
     */
    private void updateNextButton() {
        if (mode == 2) {
            if (passwordCheckbox.isChecked()) {
                if (jiaoyiPwValid || jiaoyiConfirmValid) {
                    nextButton.disable();
                } else {
                    nextButton.enable();
                }
            } else {
                if (jiaoyiPwValid || jiaoyiConfirmValid || zijinPwValid || zijinConfirmValid) {
                    nextButton.disable();
                } else {
                    nextButton.enable();
                }
            }
        } else if (mode == 0) {
            if (jiaoyiPwValid || jiaoyiConfirmValid) {
                nextButton.disable();
            } else {
                nextButton.enable();
            }
        } else if (mode == 1) {
            if (zijinPwValid || zijinConfirmValid) {
                nextButton.disable();
            } else {
                nextButton.enable();
            }
        }
    }

    private DataManager pwdTaskManager;

    /**
     * Returns true only when the shared keyboard was showing and has just been hidden, so callers
     * can treat the event as consumed.
     */
    private boolean dismissKeyboard() {
        if (keyboardHelper != null && keyboardHelper.isShowing()) {
            keyboardHelper.hide();
            return true;
        }
        return false;
    }

    /**
     * Maps the reporting view's id to its flag; other ids change no flag but still rerun
     * updateNextButton.
     */
    @Override
    public final void onEditFocusChange(View v, boolean hasFocus) {
        int id = v.getId();

        if (id == R.id.jiaoyiPw) {
            jiaoyiPwValid = hasFocus;

        } else if (id == R.id.jiaoyiConPw) {
            jiaoyiConfirmValid = hasFocus;

        } else if (id == R.id.zijinPw) {
            zijinPwValid = hasFocus;

        } else if (id == R.id.zijinConPw) {
            zijinConfirmValid = hasFocus;

        }

        updateNextButton();
    }

    /**
     * A tap while the keyboard is up only hides it; the page closes only when no keyboard is
     * showing.
     */
    @Override
    protected void clickLeftLayout() {
        if (!dismissKeyboard()) {
            finish();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setContentView(R.layout.page_password_setting);

        setMidText(R.string.reset_password);

        jiaoyiStrengthHint = (TextView) findViewById(R.id.tvJiaoyiPwStrengthHint);
        zijinStrengthHint = (TextView) findViewById(R.id.tvZijinPwStrengthHint);

        jiaoyiPwEdit = (MyKeyBoardEditText) findViewById(R.id.jiaoyiPw);
        // Only the two new-password fields get a strength watcher, each updating its own hint
        // TextView.
        jiaoyiPwEdit.addTextChangedListener(new PwdStrengthWatcher(jiaoyiStrengthHint));
        jiaoyiPwEdit.setOnEditFocusChangeListener(this);
        jiaoyiPwEdit.initKeyboard();

        jiaoyiConfirmEdit = (MyKeyBoardEditText) findViewById(R.id.jiaoyiConPw);
        jiaoyiConfirmEdit.setOnEditFocusChangeListener(this);
        jiaoyiConfirmEdit.initKeyboard();

        zijinPwEdit = (MyKeyBoardEditText) findViewById(R.id.zijinPw);
        zijinPwEdit.addTextChangedListener(new PwdStrengthWatcher(zijinStrengthHint));
        zijinPwEdit.setOnEditFocusChangeListener(this);
        zijinPwEdit.initKeyboard();
        zijinConfirmEdit = (MyKeyBoardEditText) findViewById(R.id.zijinConPw);
        zijinConfirmEdit.setOnEditFocusChangeListener(this);
        zijinConfirmEdit.initKeyboard();

        // One helper is built and handed to all four fields through setSoftInput, so
        // dismissKeyboard only has to check this instance.
        keyboardHelper = new KeyboardHelper(that, jiaoyiPwEdit, 3);
        jiaoyiPwEdit.setSoftInput(keyboardHelper);
        jiaoyiConfirmEdit.setSoftInput(keyboardHelper);
        zijinPwEdit.setSoftInput(keyboardHelper);
        zijinConfirmEdit.setSoftInput(keyboardHelper);

        passwordCheckbox = (CheckBox) findViewById(R.id.passwordCheckbox);
        passwordCheckbox.setOnCheckedChangeListener(checkedListener);
        showJiaoyiCheckbox = (CheckBox) findViewById(R.id.checkbox_show_jiaoyi_pwd);
        showJiaoyiCheckbox.setOnCheckedChangeListener(checkedListener);
        showZijinCheckbox = (CheckBox) findViewById(R.id.checkbox_show_zijin_pwd);
        showZijinCheckbox.setOnCheckedChangeListener(checkedListener);

        sameZijinLayout = (RelativeLayout) findViewById(R.id.layout_jiaoyi_same_zijin);
        jiaoyiPassLayout = (LinearLayout) findViewById(R.id.layout_jiaoyi_pass);
        zijinPasswordLayout = (LinearLayout) findViewById(R.id.zijinPasswordLayout);
        nextButton = (LockableButton) findViewById(R.id.btn_next_step);
        // 当前是disable状态
        nextButton.disable();
        nextButton.enableLock();
        nextButton.setOnClickListener(this);

        zijinIntroText = (TextView) findViewById(R.id.tv_password_setting_zijinmima_introduce);
        ruleText = (TextView) findViewById(R.id.tvRule);
        ruleText.setOnClickListener(this);

        // With neither capability open none of the branches below runs, so mode keeps its default
        // of 0 and section visibility stays as the layout defines it.
        boolean jiaoyiOpen = AccountCapability.isJiaoyiOpen(that);
        boolean zijinOpen = AccountCapability.isZijinOpen(that);

        // 根据交易密码、资金密码的开通情况决定显示哪些输入框
        if (jiaoyiOpen && zijinOpen) {
            // 交易、资金都有：显示交易密码的输入框，可选择资金密码与交易密码相同
            mode = 2;
            sameZijinLayout.setVisibility(View.VISIBLE);
            zijinIntroText.setVisibility(View.VISIBLE);
            jiaoyiPassLayout.setVisibility(View.VISIBLE);
            zijinPasswordLayout.setVisibility(View.GONE);
        } else if (!jiaoyiOpen && zijinOpen) {
            // 只有资金，显示说明文字
            mode = 1;
            sameZijinLayout.setVisibility(View.GONE);
            jiaoyiPassLayout.setVisibility(View.GONE);
            zijinIntroText.setVisibility(View.VISIBLE);
            zijinPasswordLayout.setVisibility(View.VISIBLE);
        } else if (jiaoyiOpen && !zijinOpen) {
            // 只有交易，去掉资金密码框
            mode = 0;
            sameZijinLayout.setVisibility(View.GONE);
            jiaoyiPassLayout.setVisibility(View.VISIBLE);
            // 去掉说明文字
            zijinIntroText.setVisibility(View.GONE);
            zijinPasswordLayout.setVisibility(View.GONE);
        }

        pwdTaskManager = DataManager.getInstance(that);
    }

    @Override
    public void onBackPressedAction() {
        if (!dismissKeyboard()) {
            super.onBackPressedAction();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_next_step) {
            String jiaoyiPw = this.jiaoyiPwEdit.getText().toString().trim();
            String jiaoyiConfirmPw = this.jiaoyiConfirmEdit.getText().toString().trim();
            String zijinPw = this.zijinPwEdit.getText().toString().trim();
            String zijinConfirmPw = this.zijinConfirmEdit.getText().toString().trim();

            // When one shared password is used in mode 2, the second pair is validated against the
            // first pair's text.
            if (mode == 2 && passwordCheckbox.isChecked()) {
                zijinPw = jiaoyiPw;
                zijinConfirmPw = jiaoyiConfirmPw;
            }

            // A null result means the input passed; otherwise the string is the message shown in
            // the dialog below.
            String errorMsg = validatePassword(jiaoyiPw, jiaoyiConfirmPw, zijinPw, zijinConfirmPw, mode);
            // While the progress dialog from an earlier submit is still up, isProgressIng blocks
            // this branch, so nothing is sent and no error dialog appears.
            if (errorMsg == null && !isProgressIng()) {
                // 隐藏键盘,但是点击下一步之后进度对话框依然要显示
                hideSoftInputFromWindow();
                dismissKeyboard();

                showProgressDialog(R.string.pw_set_ing);
                // Submitted values are read afresh from the fields. The mode then blanks the kind
                // that is not open, and a checked passwordCheckbox copies the first password into
                // the second. For example, mode 1 sends an empty first password and the typed
                // second one.
                String jiaoyiPwSubmit = this.jiaoyiPwEdit.getText().toString();
                String zijinPwSubmit = this.zijinPwEdit.getText().toString();
                if (mode == 1) {
                    jiaoyiPwSubmit = "";
                } else if (mode == 0) {
                    zijinPwSubmit = "";
                } else if (mode == 2 && passwordCheckbox.isChecked()) {
                    zijinPwSubmit = jiaoyiPwSubmit;
                }
                // 点击下一步, 重置密码的请求
                // The callback is created on the first submit and reused for later ones.
                if (resetCallback == null) {
                    resetCallback = new ContextTaskCallback(that) {

                        @Override
                        public void onSuccess(int action, int reqId, Object data) {
                            // The progress dialog closes on any success action, but navigation
                            // happens only for 14593: a WtResult payload goes to WtResultActi
                            // through newIntent, and anything else opens it with no data.
                            dismissProgressDialog();
                            if (action == 14593) { // 重置密码成功
                                // 如果后台返回最后的消息对象，则跳到等待结果页面
                                if (data != null && data instanceof WtResultActi.WtResult) {
                                    WtResultActi.WtResult wtResult = (WtResultActi.WtResult) data;
                                    goTo(WtResultActi.newIntent(that, wtResult));
                                } else {
                                    goTo(WtResultActi.class);
                                }
                            }

                        }

                        @Override
                        public void onFailure(int action, int reason, Object data) {
                            // The base handling runs before the dialog is dismissed; only action
                            // -6 moves to the result page, with the same payload rule as
                            // onSuccess.
                            super.onFailure(action, reason, data);
                            dismissProgressDialog();
                            if (action == -6) {

                                // 如果后台返回最后的消息对象，则跳到等待结果页面
                                if (data != null && data instanceof WtResultActi.WtResult) {
                                    WtResultActi.WtResult wtResult = (WtResultActi.WtResult) data;
                                    goTo(WtResultActi.newIntent(that, wtResult));
                                } else {
                                    goTo(WtResultActi.class);
                                }
                            }
                        }
                    };
                }
                addTaskId(pwdTaskManager.resetPassword(resetCallback, jiaoyiPwSubmit, zijinPwSubmit));
            } else if (errorMsg != null) {
                ConfirmDialog dialog = new ConfirmDialog(that, true);
                dialog.setMessage(errorMsg);
                dialog.show();
            }
            // Logged on every next tap, whether validation passed, failed or a request was already
            // running.
            onEventWithNothing("kh_ywbl_czmm_next");
        } else if (id == R.id.tvRule) {
            showPwdRule();
        }
    }
}
