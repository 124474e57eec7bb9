/*
 * Shows the bank account bound for third-party custody and lets the user cancel it. initView
 * starts requestBankInfo. When the bank list arrives, the ThirdBankResult stored in the intent is
 * parsed again to show the bank name and the card's last four characters, and to decide whether a
 * six-character bank password is needed. The modify button then sends cancelThirdBank. mode
 * records which request is in flight, so the single callback from getTaskCallback can choose
 * between the error pager and the result page on failure.
 */
package com.evtanix.plat.nethall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.BankManager;
import com.evtanix.plat.kaihu.manager.DataManager;
import com.evtanix.plat.kaihu.util.KeyboardHelper;
import com.evtanix.plat.kaihu.model.BankInfo;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;
import com.evtanix.plat.nethall.model.ThirdBankResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBankModifyActi extends BaseActivity implements TextWatcher {

    private MyKeyBoardEditText bankPwdEdit;
    private View pwdLayout;
    private LockableButton modifyButton;
    private TaskCallback taskCallback;

    private int mode;//0:请求银行信息； 1： 注销银行账户
    private KeyboardHelper keyboardHelper;

    private static final String EXTRA_THIRD_BANK_RESULT = "thirdBankResult";

    /**
     * The result travels as its toString text and is read back with new JSONObject and
     * ThirdBankResult.parse, so that text has to be JSON that parse accepts.
     */
    public static Intent createIntent(Context context, ThirdBankResult thirdBankResult) {
        Intent intent = new Intent(context, ThirdBankModifyActi.class);
        intent.putExtra(EXTRA_THIRD_BANK_RESULT, thirdBankResult.toString());
        return intent;
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        requestBankInfo();
    }

    /**
     * Used both at start and on reload; setting mode to 0 first makes a failure show the error
     * pager.
     */
    private void requestBankInfo() {
        mode = 0; // 请求银行信息
        showProgressDialog(R.string.get_bank_ing);
        BankManager manager = BankManager.getInstance();
        addTaskId(manager.requestBanks(that, getTaskCallback()));
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setContentView(R.layout.page_third_bank_modify);

        setMidText(R.string.wt_modify_third_bank);

        setRightClickType(3);

        bankPwdEdit = (MyKeyBoardEditText) findViewById(R.id.et_bank_pwd);

        // Handing the helper to setSoftInput is what lets dismissKeyboard find and hide it.
        keyboardHelper = new KeyboardHelper(that, bankPwdEdit, 3);
        bankPwdEdit.setSoftInput(keyboardHelper);

        bankPwdEdit.addTextChangedListener(this);
        modifyButton = (LockableButton) findViewById(R.id.btn_modify);
        // No disable call happens here; the button is disabled only once the loaded bank turns out
        // to need a password.
        modifyButton.enableLock();
        pwdLayout = findViewById(R.id.pwdLayout);

        requestBankInfo();
    }

    @Override
    public void onBackPressedAction() {
        if (!dismissKeyboard()) {
            super.onBackPressedAction();
        }
    }

    /**
     * Returns true only when the keyboard was showing and has just been hidden, so that back press
     * is consumed.
     */
    private boolean dismissKeyboard() {
        boolean dismiss = false;
        if (keyboardHelper != null && keyboardHelper.isShowing()) {
            keyboardHelper.hide();
            dismiss = true;
        }
        return dismiss;
    }

    /**
     * When pwdLayout is not shown on screen no password is needed and this returns true. Otherwise
     * the text must be exactly 6 characters: 12345 and 1234567 fail, 123456 passes.
     */
    private boolean isPwdValid() {
        if (pwdLayout.isShown()) {
            String bankPwd = this.bankPwdEdit.getText().toString();
            return bankPwd != null && bankPwd.length() == 6;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_modify) {
            if (isPwdValid()) {
                dismissKeyboard();
                mode = 1; // 解除
                showProgressDialog(R.string.logoff_ing);
                String bankPwd = bankPwdEdit.getText().toString();
                // A JSONException is only printed, leaving the new ThirdBankResult's fields as
                // construction left them, and the cancel request still goes out with those values.
                String thirdBankResultJson=getIntent().getStringExtra(EXTRA_THIRD_BANK_RESULT);
                ThirdBankResult thirdBankResult=new ThirdBankResult();

                try {
                    thirdBankResult.parse(new JSONObject(thirdBankResultJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String cardNoId=thirdBankResult.bankId;
                String cardNoName=thirdBankResult.cardNo;
                addTaskId(DataManager.getInstance(that).cancelThirdBank(getTaskCallback(), cardNoId, cardNoName, bankPwd));
                onEventWithNothing("kh_ywbl_btn_sfcg_bg");
            } else {
                toast(R.string.pw_input_password);
            }
        }
    }

    /**
     * Built once and reused for both the bank list request and the cancel request.
     */
    private TaskCallback getTaskCallback() {
        if (taskCallback == null) {
            taskCallback = new ContextTaskCallback(that) {
                @Override
                public void onSuccess(int action, int reqId, Object data) {
                    if (action == 13569) {// 获取银行列表成功
                        dismissProgressDialog();
                        // Parsed the same way as in onClick; the bank id then selects the BankInfo
                        // from the list just loaded.
                        String thirdBankResultJson=getIntent().getStringExtra(EXTRA_THIRD_BANK_RESULT);
                        ThirdBankResult thirdBankResult=new ThirdBankResult();

                        try {
                            thirdBankResult.parse(new JSONObject(thirdBankResultJson));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String cardNoId=thirdBankResult.bankId;
                        String cardNoName=thirdBankResult.cardNo;

                        // 显示银行信息
                        BankInfo bankInfo = BankManager.getInstance().getBank(cardNoId);

                        TextView infoTxt = (TextView) findViewById(R.id.info);
                        // Only the last four characters are shown, so 123456789 becomes 6789; null
                        // or a value of four or fewer characters is used as is.
                        String cardNo = cardNoName;
                        if (cardNoName != null && cardNoName.length() > 4) {
                            cardNo = cardNoName.substring(cardNoName.length() - 4);
                        }
                        infoTxt.setText(bankInfo.getBankName() + "(尾号" + cardNo + ")");
                        // A bank that needs no password hides the field, which makes isPwdValid
                        // return true. Otherwise the button is disabled until afterTextChanged
                        // sees six characters.
                        if (!bankInfo.isNeedPwd()) {
                            pwdLayout.setVisibility(View.GONE);
                        } else {
                            modifyButton.disable();
                        }
                    } else if (action == 13313) { // 解除银行账户成功
                        goTo(WtThreePartyActi.class);
                        finish();
                    }
                }

                @Override
                public void onFailure(int action, int reason, Object data) {
                    super.onFailure(action, reason, data);
                    // mode picks the failure view: the error pager for the bank list, or the
                    // result page for a cancel, whose data is cast to WtResult without a check.
                    if (mode == 0) {
                        showErrorPager(data);
                    } else if (mode == 1) {
                        Intent intent = WtResultActi.newIntent(that, (WtResultActi.WtResult) data);
                        goTo(intent);
                    }
                    dismissProgressDialog();
                }


            };
        }

        return taskCallback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isPwdValid()) {
            modifyButton.enable();
        } else {
            modifyButton.disable();
        }
    }
}
