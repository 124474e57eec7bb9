/*
 * Base login page that takes a fund account and a trade password, checks them and sends a login
 * request through DataManager; subclasses supply the page key and react to results. The password
 * field uses a custom keyboard through KeyboardHelper, and back presses, loss of focus and button
 * clicks close that keyboard first. loginType is shared state: onClick sets it to 0 for the login
 * request, and subclasses set other values for follow-up requests. That value decides how the
 * single cached callback handles a failure. The next button is enabled only while both fields hold
 * text.
 */
package com.evtanix.plat.nethall.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.SettingsUtil;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.DataManager;
import com.evtanix.plat.kaihu.util.EditTextUtil;
import com.evtanix.plat.kaihu.util.KeyboardHelper;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

public abstract class BaseWtLoginActi extends BaseActivity implements TextWatcher,
		View.OnFocusChangeListener {
	private EditText accountEdit;
	private MyKeyBoardEditText passwordEdit;
	private LockableButton nextButton;
	private KeyboardHelper keyboardHelper;

	protected DataManager dataManager;
	protected int loginType;
	private TaskCallback netCallback;

	protected abstract String getPageKey();

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.page_wt_login);
		setMidText(R.string.wt_login);
		dataManager = DataManager.getInstance(that);
		TextView textView = (TextView) findViewById(R.id.tv_kh_qs);
		textView.setText(SettingsUtil.getServiceName(that));
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		accountEdit = (EditText) findViewById(R.id.et_zj_acc);
		passwordEdit = (MyKeyBoardEditText) findViewById(R.id.et_jy_pwd);
		accountEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);
		
		//初始化键盘辅助对象
		keyboardHelper = new KeyboardHelper(that, passwordEdit, 3);
		// The password field gets the custom keyboard instead of the system soft input.
		passwordEdit.setSoftInput(keyboardHelper);
		passwordEdit.setOnFocusChangeListener(this);

		// 资金账号框施加填写格式
		EditTextUtil.configure(accountEdit);

		// 初始化下一步按钮
		nextButton = (LockableButton) findViewById(R.id.btn_next_step);
		nextButton.init();
		// Starts disabled; afterTextChanged enables it once both fields have text.
		nextButton.disable();
	}
	
	@Override
	public void onBackPressedAction() {
		// A back press that only closes the custom keyboard is consumed and does not leave the
		// page.
		if(!closeKeyboardIfShown()) {
			super.onBackPressedAction();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.tv_forget_pwd) {
			closeKeyboardIfShown();
			hideSoftInputFromWindow();
			goTo(ForgetPwdActi.class);
			onEventWithNothing("kh_ywbl_btn_login");
		} else if (id == R.id.btn_next_step) {
			closeKeyboardIfShown();
			hideSoftInputFromWindow();
			boolean validate;
			// Every space is removed from the account, so "1234 5678" becomes "12345678"; the
			// password is used exactly as typed.
			String account = accountEdit.getText().toString().replace(" ", "");
			String password = passwordEdit.getText().toString();
			
			if (TextUtils.isEmpty(account)) {
				toast(R.string.wt_login_zj_acc_def);
				validate = false;
			} else if (TextUtils.isEmpty(password)) {
				toast(R.string.wt_login_jy_pwd_def);
				validate = false;
			} else {
				validate = true;
			}

			if (validate) {
				// loginType 0 marks this as the credential check, so a failure goes to the default
				// ContextTaskCallback handling.
				loginType = 0;
				showProgressDialog(R.string.logining);
				String zjAcc = accountEdit.getText().toString()
						.replace(" ", "");
				String jyPwd = passwordEdit.getText().toString();
				int taskId = dataManager.login(getNetCallback(),
						getPageKey(), zjAcc, jyPwd);
				addTaskId(taskId);
				onEventWithNothing("kh_ywbl_btn_login_next");
			}
		}
	}

	/**
	 * Empty hook for subclasses, called with the action id of every successful request.
	 */
	protected void onLoginEvent(int type, Object result) {
	}

	protected void onLoginFailure(int type, Object result) {
	}

	protected final TaskCallback getNetCallback() {
		// Created once and reused, so every request from this page shares one callback that reads
		// loginType when a failure arrives. Success does not dismiss the progress dialog;
		// subclasses do that in onLoginEvent.
		if (netCallback == null) {
			netCallback = new ContextTaskCallback(that) {
				@Override
				public final void onSuccess(int actionId, int taskId, Object result) {
					onLoginEvent(actionId, result);
				}

				@Override
				public final void onFailure(int actionId, int taskId, Object result) {
					dismissProgressDialog();
					if (loginType == 0) //验证填写信息
						super.onFailure(actionId, taskId, result);
					else //验证用户状态发生失败
						onLoginFailure(actionId, result);
				}
			};
		}
		return netCallback;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus)
		    closeKeyboardIfShown();
	}
	
	/**
	 * Returns true only when the custom keyboard was showing and has been hidden, which lets
	 * callers tell whether the event was consumed.
	 */
	private boolean closeKeyboardIfShown() {
		boolean result = false;
		if(keyboardHelper !=null && keyboardHelper.isShowing()) {
			result = true;
			keyboardHelper.hide();
		}
		return result;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A change in either field lands here, so both fields are checked again. Text made only of
		// spaces still counts as filled at this point, although the click handler strips spaces
		// from the account.
		String kaihuAcc = accountEdit.getText().toString();
		String kaihuPwd = passwordEdit.getText().toString();
		if (!TextUtils.isEmpty(kaihuAcc) && !TextUtils.isEmpty(kaihuPwd))
			nextButton.enable();
		else
			nextButton.disable();
	}
}
