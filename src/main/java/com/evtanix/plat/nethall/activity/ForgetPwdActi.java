/*
 * Password recovery page that collects a name, a fund account and an ID card number, plus two
 * checkboxes that choose which passwords to reset. It checks these locally and then asks the
 * server to verify the user. Focus callbacks from the three fields set the three flags, and
 * updateNextButton enables the next button only when none of the fields has focus and at least one
 * checkbox is ticked. On a click, the fields are checked in a fixed order and the first failure is
 * shown as a toast. On success, the checkbox states are saved, the keyboard is hidden and
 * checkUserInfo is sent; a successful response for action 14337 opens the image upload page.
 */
package com.evtanix.plat.nethall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.AccountCapability;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.DataManager;
import com.evtanix.plat.kaihu.util.EditTextUtil;
import com.evtanix.plat.kaihu.util.IdCardValidator;
import com.evtanix.plat.kaihu.util.KeyboardHelper;
import com.evtanix.plat.kaihu.util.LogUtil;
import com.evtanix.plat.kaihu.view.ClearEditText;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForgetPwdActi extends BaseActivity implements View.OnFocusChangeListener,
		ClearEditText.OnEditFocusChangeListener {
	
	private LockableButton nextButton;
	private ClearEditText nameEdit, zijinAccountEdit;
	private MyKeyBoardEditText idCardEdit;
	private CheckBox tradePwdCheck, zijinPwdCheck;
	private DataManager dataManager;
	private TaskCallback netCallback;
	private KeyboardHelper keyboardHelper;
	
	/**
	 * Each flag holds the focus state last reported for its field. All three start true, so the
	 * next button stays disabled until every field has reported losing focus.
	 */
	private boolean nameValid = true;
	private boolean accountValid = true;
	private boolean idCardValid = true;

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.page_forget_pass);
		setMidText(R.string.get_back_pass);
		dataManager = DataManager.getInstance(that);

		// 初始化输入框
		nameEdit = (ClearEditText) findViewById(R.id.et_name);
		nameEdit.setOnEditFocusChangeListener(this);
		zijinAccountEdit = (ClearEditText) findViewById(R.id.et_zijin_account);
		zijinAccountEdit.setOnEditFocusChangeListener(this);
		idCardEdit = (MyKeyBoardEditText) findViewById(R.id.et_idcard);
		idCardEdit.setOnEditFocusChangeListener(this);
		
		// The ID card field gets the custom keyboard, and losing focus hides it through
		// onFocusChange.
		keyboardHelper = new KeyboardHelper(that,idCardEdit,3);
		idCardEdit.setSoftInput(keyboardHelper);
		idCardEdit.setOnFocusChangeListener(this);
		
		
		EditTextUtil.configureNumeric(idCardEdit);
		// 初始化重置密码复选框
		tradePwdCheck = (CheckBox) findViewById(R.id.cb_getback_jiaoyi_pass);
		tradePwdCheck.setOnCheckedChangeListener(checkChangeListener);
		zijinPwdCheck = (CheckBox) findViewById(R.id.cb_getback_zijin_pass);
		zijinPwdCheck.setOnCheckedChangeListener(checkChangeListener);
		// 资金账号框施加填写格式
		EditTextUtil.configure(zijinAccountEdit);
		// 下一步
		nextButton = (LockableButton) findViewById(R.id.btn_next_step);
		nextButton.init();
		nextButton.disable();
	}
	
	@Override
	public void onBackPressedAction() {
		// A back press while the custom keyboard is showing only hides the keyboard.
		if(keyboardHelper.isShowing()) {
			keyboardHelper.hide();
		} else {
			super.onBackPressedAction();
		}
	}

	/**
	 * Ticking or unticking either checkbox checks the button state again.
	 */
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			updateNextButton();
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_next_step) // 验证用户信息
		{
			boolean validate = true;

			String name = trimmedText(nameEdit);
			String zijinAcc = trimmedText(zijinAccountEdit);
			String idcard = trimmedText(idCardEdit);

			// A value of -1 means no error. Only the first failing check sets a prompt: an empty
			// name reports the name error even when the ID card is empty too.
			int promptId = -1;
			if (TextUtils.isEmpty(name)) {
				promptId = R.string.info_confirm_error_no_name;
			} else if (TextUtils.isEmpty(idcard)) {
				promptId = R.string.info_confirm_error_no_id;
			} else if (TextUtils.isEmpty(zijinAcc)) {
				promptId = R.string.info_confirm_error_no_zijin_account;
			} else if (!IdCardValidator.isValid(idcard)) {
				promptId = R.string.id_no_error;
			} else if (!isAgeAtLeast(idcard, 18)) {
				promptId = R.string.age_not_more_18;
			} else if (isAgeAtLeast(idcard, 70)) {
				promptId = R.string.age_more_70;
			}

			if (-1 != promptId) {
				validate = false;
				toast(promptId);
			}
			if (validate) {
				// 保存资金密码，交易密码选中状态
				if (tradePwdCheck.isChecked())
					AccountCapability.saveTradePwdCheck(that, true);
				else
					AccountCapability.saveTradePwdCheck(that, false);
				if (zijinPwdCheck.isChecked())
					AccountCapability.saveZijinPwdCheck(that, true);
				else
					AccountCapability.saveZijinPwdCheck(that, false);

				keyboardHelper.hide();
				//隐藏输入法
				hideSoftInputFromWindow();
				// The values are read from the fields again, with spaces removed in the same way
				// as above.
				String zijinAcc1 = trimmedText(zijinAccountEdit);
				String name1 = trimmedText(nameEdit);
				String idNo1 = trimmedText(idCardEdit);
				showProgressDialog(R.string.user_info_checking);
				addTaskId(dataManager.checkUserInfo(getNetCallback(), idNo1, zijinAcc1, name1));
			}
			// This event is logged on every click of the next button, whether or not the checks
			// passed.
			onEventWithNothing("kh_ywbl_btn_czmmxx_next");
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		LogUtil.debug("ForgetPassActi", "hasFocus=" + hasFocus);
		if(!hasFocus) {
		    keyboardHelper.hide();
		}
	}
	
	@Override
	public final void onEditFocusChange(View v, boolean hasFocus) {
		// Ids other than the three fields change no flag, but the button state is still checked
		// again.
		int id = v.getId();
		if(id == R.id.et_name) {
			nameValid = hasFocus;
		} else if(id == R.id.et_zijin_account) {
			accountValid = hasFocus;
		} else if(id == R.id.et_idcard) {
			idCardValid = hasFocus;
		}
		updateNextButton();
	}
	
	@Override
	protected void clickLeftLayout() {
		// The left title area hides the custom keyboard if it is showing; otherwise it calls
		// onBackPressed.
		if(keyboardHelper.isShowing()) {
			keyboardHelper.hide();
		} else {
			super.onBackPressed();
		}
	}

	private static String trimmedText(EditText editText) {
		// Removes every space, not only those at the ends, so " 12 34 " becomes "1234".
		return editText.getText().toString().replace(" ", "");
	}

	private void updateNextButton() {
		if (!nameValid && !accountValid && !idCardValid
				&& (tradePwdCheck.isChecked() || zijinPwdCheck.isChecked())) {
			nextButton.enable();
		} else {
			nextButton.disable();
		}
	}

	/**
	 * Takes the 8 characters after the first 6 as yyyyMMdd, splits them into the year and an MMdd
	 * number, and compares both with today. For age 18: when the current year is exactly 18 more
	 * than the birth year, a today MMdd of 315 against a birth MMdd of 316 gives false, while 316
	 * or later gives true. The string needs digits in positions 6 to 13, or substring or parseInt
	 * throws.
	 */
	private static boolean isAgeAtLeast(String idcard, int age) {
		boolean result = true;

		String birdayString = idcard.substring(6, 6 + 8);
		String birdayYear = birdayString.substring(0, 4);
		String birdayDay = birdayString.substring(4);
		int birdayYearInt = Integer.parseInt(birdayYear);
		int birdayDayInt = Integer.parseInt(birdayDay);

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String date = format.format(new Date());
		String dateYear = date.substring(0, 4);
		String dateDay = date.substring(4);

		int dateYearInt = Integer.parseInt(dateYear);
		int dateDayInt = Integer.parseInt(dateDay);
		int diffYear = dateYearInt - birdayYearInt;
		if (diffYear > age) {
			result = true;
		} else if (diffYear == age) {
			if (dateDayInt < birdayDayInt) {
				result = false;
			} else {
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	private TaskCallback getNetCallback() {
		if (netCallback == null) {
			netCallback = new ContextTaskCallback(that) {
				@Override
				public final void onSuccess(int actionId, int taskId, Object result) {
					// The progress dialog is dismissed on every success, but only action 14337
					// moves on to the next page.
					dismissProgressDialog();
					if (actionId == 14337) {
						goTo(WtUploadImgActi.class);
					}
				}

				@Override
				public final void onFailure(int actionId, int taskId, Object result) {
					// Default failure handling runs before the dialog is dismissed.
					super.onFailure(actionId, taskId, result);
					dismissProgressDialog();
				}
			};
		}
		return netCallback;
	}

}
