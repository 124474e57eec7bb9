/*
 * Sets the jiaoyi and zijin passwords, each with a confirm field, a strength hint and a
 * show-password toggle. passwordCheckbox makes the zijin password equal the jiaoyi one and hides
 * the zijin fields. On Next, checkInput validates through validatePassword from the base class,
 * and only valid input starts setPassword. The shared handler treats any reply as success, moves
 * to the next page and finishes.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.download.task.ErrorDisplayHandler;
import app.download.task.MessageHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.util.DrawableUtil;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

public class PasswordSettingActi extends BasePwdActi {
	private MyKeyBoardEditText jiaoyiEdit;
	private MyKeyBoardEditText jiaoyiConfirmEdit;
	private MyKeyBoardEditText zijinEdit;
	private MyKeyBoardEditText zijinConfirmEdit;
	private TextView jiaoyiStrengthHint;
	private TextView zijinStrengthHint;
	private View zijinPasswordLayout;
	private CheckBox passwordCheckbox;
	private MessageHandler mHandler;
	private CheckBox showJiaoyiPwdCheckBox;
	private CheckBox showZijinPwdCheckBox;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.page_password_setting);
		setRightClickType(3);
		String title = getString(R.string.password_setting_title);
		setMidText(title);
		Analytics.getInstance(that).recordPageTitle(null, title);
		setBackType(1);
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		onEventWithQsName("g_page_szmm");
	}
	
	@Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_szmm_btn_back");
    }

	@Override
	protected void clickLeftLayout() {
	    hideKeyBoard();
        super.clickLeftLayout();
	}

	private void initViews() {
		jiaoyiStrengthHint = (TextView) findViewById(R.id.tvJiaoyiPwStrengthHint);
		zijinStrengthHint = (TextView) findViewById(R.id.tvZijinPwStrengthHint);
		jiaoyiEdit = (MyKeyBoardEditText) findViewById(R.id.jiaoyiPw);
		jiaoyiConfirmEdit = (MyKeyBoardEditText) findViewById(R.id.jiaoyiConPw);
		zijinEdit = (MyKeyBoardEditText) findViewById(R.id.zijinPw);
		zijinConfirmEdit = (MyKeyBoardEditText) findViewById(R.id.zijinConPw);
		// Strength hints follow only the two main fields, not the confirm fields.
		jiaoyiEdit.addTextChangedListener(new PasswordTextWatcher(jiaoyiStrengthHint));
		zijinEdit.addTextChangedListener(new PasswordTextWatcher(zijinStrengthHint));
		// Each field gets its own getCustomSoftInput() result instead of the system keyboard.
		jiaoyiEdit.setSoftInput(getCustomSoftInput());
		jiaoyiConfirmEdit.setSoftInput(getCustomSoftInput());
		zijinEdit.setSoftInput(getCustomSoftInput());
		zijinConfirmEdit.setSoftInput(getCustomSoftInput());

		showJiaoyiPwdCheckBox = (CheckBox) findViewById(R.id.checkbox_show_jiaoyi_pwd);
		showJiaoyiPwdCheckBox.setBackgroundDrawable(DrawableUtil.createTintDrawable(that, R.drawable.ic_hide_pwd, R.color.toggle_show_pwd_color));
		showJiaoyiPwdCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		showZijinPwdCheckBox = (CheckBox) findViewById(R.id.checkbox_show_zijin_pwd);
		showZijinPwdCheckBox.setBackgroundDrawable(DrawableUtil.createTintDrawable(that, R.drawable.ic_hide_pwd, R.color.toggle_show_pwd_color));
		showZijinPwdCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		
		passwordCheckbox = (CheckBox) findViewById(R.id.passwordCheckbox);
		zijinPasswordLayout = findViewById(R.id.zijinPasswordLayout);
		// One listener serves all three boxes and tells them apart by view id.
		passwordCheckbox.setOnCheckedChangeListener(checkedChangeListener);
		findViewById(R.id.tvRule).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    hideKeyBoard();
				showPwdRule();
				onEventWithQsName("g_click_szmm_rule");
			}
		});
		
		// The dc hint text and the bottom prompt appear only when both the channel check and the
		// config flag hold.
		if (DeviceUtil.isDcChannel(that) && DeviceUtil.getQsConfig(that).isPwdSameHint()) {
	         TextView textView = (TextView) findViewById(R.id.forgetPwd);
	         textView.setTextColor(getResources().getColor(R.color.text_color_gray));
	         textView.setText(R.string.dc_pwd_same_jiaoyi_pwd);
	         findViewById(R.id.promptBottom).setVisibility(View.VISIBLE);
	    }
	}
	
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.checkbox_show_jiaoyi_pwd) {
				// Each toggle switches a password field and its confirm field together.
				setPasswordVisible(isChecked, jiaoyiEdit, jiaoyiConfirmEdit);
			} else if (id == R.id.checkbox_show_zijin_pwd) {
				setPasswordVisible(isChecked, zijinEdit, zijinConfirmEdit);
			} else if (id == R.id.passwordCheckbox) {
				// Hiding the zijin fields is only visual; checkInput and the submit step then take
				// the jiaoyi values in their place.
				if (isChecked) {
					zijinPasswordLayout.setVisibility(View.GONE);
					onEventWithQsName("g_click_szmm_btn_same");
				} else {
					zijinPasswordLayout.setVisibility(View.VISIBLE);
					onEventWithQsName("g_click_szmm_btn_diff");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (R.id.btn_next_step == v.getId()) {
		    hideKeyBoard();
		    
			String error = checkInput();
			// Invalid input shows its message. Valid input during a running request is ignored
			// without a message.
			if (error == null && !isProgressIng()) {// ignore repeated clicks while a request is running
			    showProgressDialog(R.string.pw_set_ing);
				String password = jiaoyiEdit.getText().toString().trim();
				String zijinPw = zijinEdit.getText().toString().trim();
				// With the box checked the jiaoyi password is sent in both places. Example: jiaoyi
				// "a" and a hidden zijin field holding "b" still send "a" twice.
				String stockPw = passwordCheckbox.isChecked() ? password : zijinPw;
				Analytics.getInstance(that).setPassword(createTaskHandler(),
						password, stockPw, null, DeviceUtil.getQsConfig(that).getPasswordParam());
				onEventWithQsName("g_click_szmm_btn_next");
			} else if (error != null) {
				toast(error);
			}

		}
	}

	/**
	 * Returns null when the input is valid, else the message to toast. The checkbox picks
	 * checkType 0 or 2, and in the same case the zijin values are overwritten, so stale text in
	 * the hidden zijin fields is never checked.
	 */
	private String checkInput() {
		String jiaoyiPwd = jiaoyiEdit.getText().toString().trim();
		String jiaoyiConPwd = jiaoyiConfirmEdit.getText().toString().trim();
		String zijinPw = zijinEdit.getText().toString().trim();
		String zijinConPw = zijinConfirmEdit.getText().toString().trim();
		int checkType;
		if (passwordCheckbox.isChecked()) {
			// fund password is the same as the trade password
			checkType = 0;
			zijinConPw = jiaoyiConPwd;
			zijinPw = jiaoyiPwd;
		} else {
			checkType = 2;
		}
		return validatePassword(jiaoyiPwd, jiaoyiConPwd, zijinPw, zijinConPw, checkType);
	}
	
	/**
	 * Created once and reused. handleMessage does not look at taskId, so any reply counts as
	 * success; the three-argument error path runs the base handling before dismissing the dialog.
	 */
	private MessageHandler createTaskHandler() {
		if (mHandler == null) {
			mHandler = new ErrorDisplayHandler(that) {
				@Override
				public void handleMessage(int taskId, int taskStatus, Object obj) {
					// 交易密码设置成功
					dismissProgressDialog();
					goPopNextCls();
					finish();
				}

				@Override
				public void handleError(int taskId, int status, Object obj) {
					super.handleError(taskId, status, obj);
					dismissProgressDialog();
				}
			};

		}
		return mHandler;
	}

}
