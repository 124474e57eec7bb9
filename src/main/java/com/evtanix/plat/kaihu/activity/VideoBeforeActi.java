/*
 * Runs the preparation page shown before the account-opening video and decides whether the user
 * goes to a one-way single video or to the video queue. initView builds the layout and shows the
 * 2G warning. When the config supports single video, it also starts a background query of the
 * video type. The shared TaskHandler callback stores the answer in videoStatus and videoParams.
 * Pressing start runs startVideoFlow, which uses the stored answer or queries again.
 * isSingleVideoQuery tells the callback whether to only record the result or to carry on into the
 * chosen flow.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.base.task.callback.TaskCallback;
import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.util.DeviceInfo;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.SingleVideoHelper;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

public class VideoBeforeActi extends BaseActivity {
	private SingleVideoParams videoParams;
	/**
	 * True when the type query was started at page load, so the callback only records the result.
	 * False when it was started from startVideoFlow, so the callback goes straight into single
	 * video or the queue.
	 */
	private boolean isSingleVideoQuery;
	// 视频类型：-1 未确定，1 单向视频，0 排队视频
	private int videoStatus = -1;
	/**
	 * Created lazily and reused, so the type query and the third-party step request both report to
	 * the same handler.
	 */
	private TaskCallback taskCallback;

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		initLayout();
		// Runs after initLayout because the callback writes to R.id.tip, which exists only once
		// the content view is set.
		initVideoStatus();
	}

	@Override
	public void onResume() {
		super.onResume();
		onEventWithQsName("g_page_spjz");
	}

	protected void initVideoStatus() {
		show2GWarning();

		// Without single-video support no query is made and videoStatus stays -1, so
		// startVideoFlow later falls through to the waiting page.
		if (DeviceUtil.getConfig(that).supportsSingleVideo()) {
			queryVideoType(true);
		}
	}

	/**
	 * Returns true when the dialog was shown, and callers treat that as a reason to hold the flow.
	 * The activity is the positive-button listener, so that click arrives in onClick, whose
	 * btn_positive branch opens the wireless settings screen.
	 */
	protected boolean show2GWarning() {
		boolean show2G = false;
		if (DeviceInfo.is2G(that)) {
			ConfirmDialog msgDialog = new ConfirmDialog(that, false);
			msgDialog.setMessage(R.string.network_2G_prompt);
			msgDialog.setPositiveButton(R.string.btn_open_wifi, this);
			msgDialog.setNegativeButton(R.string.ok, null);
			msgDialog.show();
			show2G = true;
		}
		return show2G;
	}

	private void initLayout() {

		setContentView(R.layout.page_before_video);
		String navigation = getString(R.string.video_title);
		setMidText(navigation);
		setRightClickType(3);
		Analytics.getInstance(that).sendPageTitle(null, navigation);

		TextView kaihuTime = (TextView) findViewById(R.id.kaihuTime);
		// The open-time text from the config is placed on its own line under the label.
		kaihuTime.setText(getString(R.string.text_time) + "\r\n"
				+ DeviceUtil.getConfig(that).getOpenTime());
		if (DeviceUtil.isAutoKaihu(that)) {
			if (DeviceInfo.getNetworkType(that) != 1){
				findViewById(R.id.tv_save_flow).setVisibility(View.VISIBLE);
			}
			String tip = getString(R.string.tip_prepare,DeviceUtil.getQsName(that));
			((TextView) findViewById(R.id.tip)).setText(highlightTimeHint(tip));
		}
		
	}

	/**
	 * Colours the three characters starting at the first "15秒" in the hint. For example, if "15秒"
	 * begins at index 3, the characters from 3 up to 6 are coloured.
	 */
	public SpannableString highlightTimeHint(String hint) {
		SpannableString ss = new SpannableString(hint);
		int start = hint.indexOf("15秒");
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f64d54)), start, start+3, 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定文字的颜色
		return ss;
	}

	@Override
	public void clickBack() {
		// Back is ignored while a progress dialog is up, so it cannot interrupt a pending request.
		if(!isProgressIng()){
			onEventWithQsName("kh_btn_video_back");
			// Coming from the main page, a confirm dialog is shown instead of navigating.
			if(AppManager.getInstance().isFromMainPage()){
				showGoMainPageDialog();
			}else{
				// Each device-specific branch sets its back flag in AppPaths. It opens the target
				// page only when that page is not already in the stack, which avoids a duplicate
				// instance, and then finishes.
				ActivityStack stack = ActivityStack.getInstance();
				if (DeviceUtil.isPingAn(that)) {
					Logger.debug("VideoBeforeActi", "pingan back ");
					AppPaths.setPingAnBack(that,true);
					if(!stack.containsActivity(SalesDepartmentActi.class.getName())){
						goTo(SalesDepartmentActi.class);
					}
					finish();
				}else if(DeviceUtil.isYingTai(that)) {
					Logger.debug("VideoBeforeActi", "yingtai back ");
					AppPaths.setYingTaiBack(that,true);
					if(!stack.containsActivity(IdentityConfirmActi.class.getName())){
						goTo(IdentityConfirmActi.class);
					}
					finish();
				}else if(DeviceUtil.isCaiFu(that)){
					Logger.debug("VideoBeforeActi", "CaiFu back ");
					AppPaths.setCaiFuBack(that,true);
					if(!stack.containsActivity(SalesDepartmentActi.class.getName())){
						goTo(SalesDepartmentActi.class);
					}
					finish();
				}else{
					// In the generic case the previous page comes from ActivityStack2's step
					// order. If there is none, nothing happens and the page stays open.
					ActivityStack2 stack2 = ActivityStack2.getInstance(that);
					Class<?> preClz = stack2.getPreStep(VideoBeforeActi.this.getClass());
					if (preClz != null) {
						Logger.debug("VideoBeforeActi", "preStep " + preClz);
						if(!stack.containsActivity(preClz.getName())){
							goTo(preClz);
						}
						// Outside a custom flow, SalesDepartmentActi is recorded as this page's
						// previous step for later back presses.
						if (!stack2.isCustomFlow()) {
							stack2.setPreStep(getClass(), SalesDepartmentActi.class);
						}
						finish();
					}
				}
			}
		}

	}

	/**
	 * One device check skips the 2G warning entirely. Otherwise a shown warning stops the flow
	 * until the user presses start again. Status 1 starts the single video and status 0 opens the
	 * queue. Status -1 queries with singleType false, so the callback proceeds directly. For
	 * example, if the load-time query got 3082, status is 0 and start goes straight to waiting.
	 */
	protected void startVideoFlow() {
		if ((DeviceUtil.isCaiFu(that) || !show2GWarning())) {
			if (videoStatus == 1) {
				startSingleVideo();
			} else if (videoStatus == 0) {
				goToWaiting();
			} else if (DeviceUtil.getConfig(that).supportsSingleVideo()) {
				queryVideoType(false);
			} else {
				goToWaiting();
			}
		}

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// On one device branch, start first requests a third-party step. Its 25089 reply picks the
		// next page.
		if (R.id.btn_start == id) {
			if (DeviceUtil.isPingAn(that)) {
				showProgressDialog(R.string.loading);
				Analytics.getInstance(that).requestThirdPartyStep(getTaskCallback(), DeviceUtil.getThirdPartyInfo(that));
			} else {
				startVideoFlow();
			}
			onEventWithQsName("g_click_spjz_btn_zbhl");
		} else if (R.id.btn_positive == id) {
			Intent intent = null;
			try {
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				goTo(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Permission[] getReqPermissions() {
		return new Permission[] { Permission.CAMERA, Permission.RECORD_AUDIO };
	}

	/**
	 * The progress dialog stays up until the callback or handleError dismisses it. The task id is
	 * registered through addTaskId.
	 */
	private void queryVideoType(boolean singleType) {
		isSingleVideoQuery = singleType;
		showProgressDialog(R.string.video_type_query_ing);
		addTaskId(Analytics.getInstance(that).queryVideoType(getTaskCallback()));
		
	}

	private TaskCallback getTaskCallback() {
		if (taskCallback == null) {
			taskCallback = new TaskHandler(that) {
				@Override
				public void handleMessage(int what, int arg1, Object obj) {
					super.handleMessage(what, arg1, obj);
					// 3081 means single video is available. At load, the callback shows the
					// single-video hint and records status 1. From the start button, it launches
					// the single video at once with the received params.
					if (what == 3081) {
						videoParams = (SingleVideoParams) obj;
						if (isSingleVideoQuery) {
							dismissProgressDialog();
							((TextView) findViewById(R.id.tip)).setText(R.string.hint_single_video);
							videoStatus = 1;
						} else {
							startSingleVideo();
						}
					} else if (what == 3082) {
						// 3082 means queue only. At load it records status 0; from the start
						// button it opens the waiting page.
						dismissProgressDialog();
						if (isSingleVideoQuery) {
							videoStatus = 0;
						} else {
							goToWaiting();
						}
					} else if (what == 3083) {
						// 3083 picks single video only when on 2G and params came back non-null.
						// Otherwise it picks the queue. From the start button it then acts on that
						// choice.
						dismissProgressDialog();
						videoParams = (SingleVideoParams) obj;
						if (DeviceInfo.is2G(that) && videoParams != null) {
							((TextView) findViewById(R.id.tip)).setText(R.string.hint_single_video);
							videoStatus = 1;
						} else {
							videoStatus = 0;
						}
						if (!isSingleVideoQuery) {
							if (videoStatus == 1) {
								startSingleVideo();
							} else {
								goToWaiting();
							}
						}
					} else if (what == 25089) {
						// After refreshing the steps, a next step equal to this page continues
						// into the video flow instead of reopening the activity.
						dismissProgressDialog();
						ActivityStack2 stack = ActivityStack2.getInstance(that);
						stack.refreshSteps(that);
						Class<?> cl = stack.getNextStep();
						if (cl != null) {
							if (cl == VideoBeforeActi.class) {
								startVideoFlow();
							} else {
								goTo(cl);
							}
						} else {
							toast("未获取到下一个页面");
						}
					}
				}

				@Override
				public void handleError(int what, int arg1, Object obj) {
					super.handleError(what, arg1, obj);
					// Only the dialog is dismissed. videoStatus is unchanged, so a status of -1
					// makes the next start press query again.
					dismissProgressDialog();
				}
			};
		}
		return taskCallback;
	}

	private void startSingleVideo() {
		// Uses the videoParams stored by the latest 3081 or 3083 reply.
		new SingleVideoHelper(videoParams, this).start();
	}
	
	private void goToWaiting() {
		// videoParams is null when no single-video reply arrived. The waiting page then gets no
		// single-video extra and never offers single video.
		goTo(VideoWaitingActi.createIntent(that, videoParams));
	}
}
