/*
 * Login page for this flow. After the login succeeds, it queries the account's state and opens
 * GemBoardActi when that query succeeds. A login success with action 12289 starts checkOnWt, which
 * sets loginType to 1. Failures of that query then go to onLoginFailure instead of the default
 * handling.
 */
package com.evtanix.plat.nethall.activity;

import com.evtanix.plat.kaihu.R;

public class GemBoardLoginActi extends BaseWtLoginActi {

	@Override
	protected void clickReload() {
		super.clickReload();
		// A reload repeats the state query instead of the login.
		checkOnWt();
	}

	@Override
	protected final String getPageKey() {
		return "wt_gem_board";
	}

	@Override
	protected final void onLoginEvent(int type, Object result) {
		if (type == 12289) {
			checkOnWt();
		} else if (type == 12545) {
			dismissProgressDialog();
			goTo(GemBoardActi.class);
		}
	}

	@Override
	protected final void onLoginFailure(int type, Object result) {
		if (type == -6) {
			// For -6, the result is passed on as a WtResult to the result page; any other failure
			// shows the error pager.
			goTo(WtResultActi.newIntent(that, (WtResultActi.WtResult) result));
		} else {
			showErrorPager(result);
		}
	}

	private void checkOnWt() {
		loginType = 1;
		showProgressDialog(R.string.checking);
		int taskId = dataManager.queryGemBoard(getNetCallback());
		addTaskId(taskId);
	}

}
