/*
 * Page that takes an account and a password through an IdentityForm, submits them with
 * DataManager.submitGemBoard and shows the outcome on WtResultActi. The next button follows
 * identityForm.isFilled on each text change, while a click also needs identityForm.isValid before
 * anything is sent. The single cached callback treats success for action 12801 and failure for
 * action -6 the same way. If the result is a WtResult, it opens WtResultActi with that result;
 * otherwise it opens the page without it.
 */
package com.evtanix.plat.nethall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.base.task.callback.ContextTaskCallback;
import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.component.IdentityForm;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.DataManager;

public class GemBoardActi extends BaseActivity implements TextWatcher {
	private IdentityForm identityForm;
	private LockableButton nextButton;
	private TaskCallback netCallback;

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.page_gem_board);
		setMidText(R.string.wt_gem_board);
		setRightClickType(3);
		identityForm = new IdentityForm(that);
		// This activity receives the form's text changes, which drive the next button.
		identityForm.setTextWatcher(this);
		nextButton = (LockableButton) findViewById(R.id.bNext);
		nextButton.init();
		nextButton.disable();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bNext) {
			//隐藏输入法
			hideSoftInputFromWindow();
			
			// A form that fails isValid sends nothing, and the click only hides the soft input.
			if (identityForm.isValid()) {
				showProgressDialog(R.string.gem_board_ing);
				DataManager dataManager = DataManager.getInstance(that);
				String accountId = identityForm.getAccount();
				String password = identityForm.getPassword();
				dataManager.submitGemBoard(getNetCallback(), accountId, password);
				onEventWithNothing("kh_ywbl_btn_cybzq_next");
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (identityForm.isFilled()) {
			nextButton.enable();
		} else {
			nextButton.disable();
		}
	}

	private TaskCallback getNetCallback() {
		if (netCallback == null) {
			netCallback = new ContextTaskCallback(that) {
				@Override
				public final void onSuccess(int actionId, int taskId, Object result) {
					// A success for any other action id leaves the progress dialog showing.
					if (actionId == 12801) {
						dismissProgressDialog();
						if (result == null || !(result instanceof WtResultActi.WtResult)) {
							goTo(WtResultActi.class);
						} else {
							Intent intent = WtResultActi.newIntent(that,
									(WtResultActi.WtResult) result);
							goTo(intent);
						}
					}
				}

				@Override
				public final void onFailure(int actionId, int taskId, Object result) {
					// Default failure handling always runs first; for -6 the result page is then
					// opened as well.
					super.onFailure(actionId, taskId, result);
					dismissProgressDialog();
					if (actionId == -6) {
						if (result == null || !(result instanceof WtResultActi.WtResult)) {
							goTo(WtResultActi.class);
						} else {
							Intent intent = WtResultActi.newIntent(that,
									(WtResultActi.WtResult) result);
							goTo(intent);
						}
					}
				}
			};
		}
		return netCallback;
	}
}
