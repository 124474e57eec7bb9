/*
 * Shows the outcome of an account application in a fragment. When the device needs a visit check
 * and the saved state is not marked as collected, it first queries the visit result. Reply 21761
 * shows the fragment from ResultFragmentFactory, while 21762 or any error that is not a network
 * error falls back to the check fragment. Network errors (-2, -3, -4) show the error pager, whose
 * reload repeats the query.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.common.base.task.BaseTaskHandler;
import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.fragment.ApplyCheckFragment;
import com.evtanix.plat.kaihu.fragment.ApplySuccessFragment;
import com.evtanix.plat.kaihu.fragment.ResultFragment;
import com.evtanix.plat.kaihu.fragment.ResultFragmentFactory;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.model.Permission;

public class ApplyResultActi extends BaseActivity {

	private boolean needApplyCheck;
	private TaskHandler resultHandler;
	private Analytics dataService;

	public static Intent createIntent(Context context, boolean isNeedApplyCheck) {
		Intent intent = new Intent(context, ApplyResultActi.class);
		intent.putExtra("isNeedApplyCheck", isNeedApplyCheck);
		return intent;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.page_apply_result);
		setBackType(1);
		setRightClickType(3);
		dataService = Analytics.getInstance(that);
		// Defaults to true when the extra is missing.
		needApplyCheck = getIntent()
				.getBooleanExtra("isNeedApplyCheck", true);
		if (DeviceUtil.needCheckVisit(that) && !isCollected(savedInstanceState)) {
			queryVisitResult();
		} else {
			showCheckFragment();
		}
	}

	private void showCheckFragment() {
		dataService.setPageTitle(null, getString(R.string.kaihu_check));
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The title is set before commit, so it is in place when the fragment appears.
		transaction.replace(R.id.layout_fragment, createResultFragment());
		String title = getTitleText();
		setMidText(title);
		transaction.commit();
	}
	
	private void showResultFragment(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_fragment, ResultFragmentFactory.create(this));
		setMidText(R.string.apply_result_title);
		transaction.commit();
	}

	private Fragment createResultFragment() {
		ResultFragment resultFragment;
		// True gives ApplySuccessFragment with the sub_check title. False gives ApplyCheckFragment
		// with the progress title built in getTitleText.
		if (needApplyCheck) {
			resultFragment = new ApplySuccessFragment();
		} else {
			resultFragment = new ApplyCheckFragment();
		}
		resultFragment.setActivity(this);
		return resultFragment;
	}

	private String getTitleText() {
		String title;
		if (needApplyCheck) {
			title = getString(R.string.sub_check);
		} else {
			// The progress value from DeviceUtil fills the placeholder in the progress_search
			// string.
			title = String.format(getString(R.string.progress_search),
					DeviceUtil.getProgress(that));

		}
		return title;
	}

	private void queryVisitResult() {
		showLoadingPager(R.string.query_visit_result);
		addTaskId(dataService.queryVisitResult(DeviceUtil.getVisitId(that),
				getQueryCallback()));
	}

	private TaskHandler getQueryCallback() {
		if (resultHandler == null) {
			resultHandler = new BaseTaskHandler(that) {

				@Override
				public void handleMessage(int msgType, int taskId, Object msgObj) {
					// The dialog is closed for every reply. Codes other than 21761 and 21762 leave
					// the page as it is.
					dismissProgressDialog();
					if (msgType == 21761) {
						showResultFragment();
					} else if (msgType == 21762) {
						showCheckFragment();
					}
				}

				@Override
				public void handleError(int errType, int taskId, Object errObj) {
					super.handleError(errType, taskId, errObj);
					dismissProgressDialog();
					if (isNetworkError(errType)) {
						showErrorPager(errObj);
					} else {
						showCheckFragment();
					}
				}
			};
		}
		return resultHandler;
	}

	private boolean isNetworkError(int errType) {
		return errType == -2
				|| errType == -3
				|| errType == -4;
	}

	@Override
	protected void clickReload() {
		super.clickReload();
		queryVisitResult();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either code being 100 is enough to redisplay the check fragment.
		if (requestCode == 100 || resultCode == 100) {
			showCheckFragment();
		}
	}

	@Override
	protected Permission[] getReqPermissions() {
		// Location is the only permission this page requests.
		return new Permission[]{Permission.LOCATION};
	}
}
