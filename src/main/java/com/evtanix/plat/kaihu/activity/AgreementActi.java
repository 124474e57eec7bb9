/*
 * Shows the contracts the user must sign and drives the signing flow behind the next button. Every
 * request goes through the Analytics service, and every reply comes back to one shared TaskHandler
 * whose message code picks the next step. The agreement list fills the adapter, sign codes trigger
 * signing, and signing replies remove contracts from unsignedContracts until none remain and the
 * page moves on. When signing is required and the list is not empty, the first contract is
 * auto-selected and the activity registers as an event filter. A later event 20738 then clears
 * that flag and stores the chosen arbitration way.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.framework.core.event.EventDispatcher;
import com.framework.core.event.EventFilter;
import com.framework.core.task.BaseTaskHandler;
import com.framework.core.task.TaskHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.ContractListAdapter;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.model.ArbitrationWay;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.stat.ClickTracker;
import com.evtanix.plat.kaihu.util.ConfigChecker;
import com.evtanix.plat.kaihu.view.ErrorDialog;
import com.evtanix.plat.kaihu.view.ExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgreementActi extends BaseActivity implements EventFilter {

	/**
	 * Locked in initView and unlocked only once the agreement list has arrived (reply 1537), so
	 * signing cannot start on an empty page.
	 */
	private LockableButton nextButton;
	private ExpandListView listView;
	private List<EContract> agreementList;
	private Analytics contractService;
	private TaskHandler resultHandler;
	/**
	 * Lets handleError tell a failed list request, which gets the full error page, from other
	 * failed tasks, which only close the dialog.
	 */
	private int agreementTaskId;
	/**
	 * Built once, on the first signing pass that is not privileged, then shrunk by each 2051
	 * reply. Later passes reuse it, so contracts already signed are not sent again.
	 */
	private List<EContract> unsignedContracts;
	/**
	 * Filled from reply 2050 or 3329. While it is empty, submitWithoutCode asks for a code instead
	 * of signing.
	 */
	private String pendingSignCode;
	/**
	 * True when the first contract was auto-selected, which makes the next button submit the
	 * agreement rather than sign. doFilter clears it.
	 */
	private boolean autoSelected;
	/**
	 * Set by doFilter from event 20738 and passed to the detail page of signed contracts.
	 */
	private ArbitrationWay arbitrationWay;

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setContentView(R.layout.page_agreement);
		String title = getString(R.string.sign_title);
		setMidText(title);
		setBackType(1);
		setRightClickType(3);
		contractService = Analytics.getInstance(that);
		contractService.setPageTitle(null, title);
		listView = (ExpandListView) findViewById(R.id.lv_agreement);
		// One-pixel gray dividers. Header and footer rows give null from getItemAtPosition, which
		// the click handler skips.
		listView.addHeaderView(createSpacerView());
		listView.addFooterView(createSpacerView());
		nextButton = (LockableButton) findViewById(R.id.next);
		nextButton.lock();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EContract contract = (EContract) parent
						.getItemAtPosition(position);
				if (contract == null) return;
				// A signed contract opens its detail page directly. An unsigned one first asks the
				// service for the contract, behind a progress dialog.
				if(contract.isSigned()){
					goTo(EconDetailActi.createIntent(that, contract,arbitrationWay));
				} else {
					showProgressDialog(R.string.sign_deal_loading);
					int taskId = contractService.queryContract(contract, getResultHandler());
					addTaskId(taskId);
				}
				Map<String, String> args = new HashMap<String, String>();
				args.put("econName", contract.getName());
				ClickTracker.trackClick(that, "g_click_qsxy_btn_xynr", args);
			}
		});
		requestAgreement();
	}

	@Override
	public void onResume() {
		super.onResume();
		onEventWithQsName("g_page_qsxy");
	}

	@Override
	protected void onGoMainActi() {
		super.onGoMainActi();
		onEventWithQsName("g_click_qsxy_btn_back");
	}

	private void requestAgreement() {
		showProgressDialog(R.string.get_agreement_ing);
		agreementTaskId = contractService.queryAgreement(getResultHandler());
		addTaskId(agreementTaskId);
	}

	private View createSpacerView() {
		View view = new View(that);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundResource(R.color.text_color_gray);
		return view;
	}

	@Override
	public void clickReload() {
		requestAgreement();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs even if registration never happened (no auto-selection), so teardown does not
		// depend on that path.
		EventDispatcher.getInstance().unregister(this);
		if (agreementList != null) {
			agreementList.clear();
			agreementList = null;
		}
		if(unsignedContracts != null){
			unsignedContracts.clear();
			unsignedContracts = null;
		}
	}

	/**
	 * Created lazily and reused, so every task of this page reports to the same handler and shares
	 * its state.
	 */
	private TaskHandler getResultHandler() {
		if (resultHandler == null) {
			resultHandler = new BaseTaskHandler(
					that) {

				@Override
				public void handleError(int msgType, int taskId, Object errObj) {
					super.handleError(msgType, taskId, errObj);
					// Only a failed list load replaces the page with the error pager, whose reload
					// calls requestAgreement again.
					if (taskId == agreementTaskId) {
						showErrorPager(errObj);
					} else {
						dismissProgressDialog();
					}
				}

				@Override
				public void handleMessage(int msgType, int taskId, Object msgObj) {
					switch (msgType) {
					case 1537:
						dismissProgressDialog();
						if (msgObj instanceof List<?>) {
							agreementList = (List<EContract>) msgObj;
							// Auto-selection needs both the sign-required setting and at least one
							// contract. Registering here is what makes doFilter receive event
							// 20738.
							if (DeviceUtil.isSignRequired(that)
									&& (agreementList != null && agreementList.size() != 0)) {
								agreementList.get(0).setSelected(true);
								autoSelected = true;
								EventDispatcher.getInstance().register(AgreementActi.this);
							}
							listView.setAdapter(new ContractListAdapter(that,
									agreementList));
							nextButton.unlock();
						}
						break;
					case 1793:
						dismissProgressDialog();
						showErrorDialog(msgObj.toString());
						break;
					case 2050:
						// The sign code arrives, and signing of the selected contracts starts
						// right away with it.
						pendingSignCode = msgObj.toString();
						signSelectedContracts();
						break;
					case 2051:
						// For accounts that need signing, the page only moves on when the last
						// unsigned contract has been removed. For example, with three unsigned
						// contracts it takes three replies. Other accounts move on after the first
						// reply.
						if (DeviceUtil.getAccount(that).isNeedSign()) {
							if (unsignedContracts != null) {
								unsignedContracts.remove(msgObj);
								if (unsignedContracts.size() == 0) {
									goPopNextCls();
									finish();
								}
							}
						} else {
							goPopNextCls();
							finish();
						}
						break;
					case 3329:
						pendingSignCode = msgObj.toString();
						signSelectedContracts();
						break;
					case 20738:
						dismissProgressDialog();
						startSigning();
						break;
					case 20737:
						List<ArbitrationWay> ways = (List<ArbitrationWay>)msgObj;
						// With no arbitration ways, signing starts directly. Otherwise only the
						// first way is applied, and its reply (20738) starts signing.
						if(ways == null || ways.size() == 0){
							startSigning();
						} else{
							ArbitrationWay way = (ArbitrationWay) ways.get(0);
							applyArbitration(way);
						}
						break;
					case 2049:
						goPopNextCls();
						finish();
						break;
					default:
						break;
					}
				}

			};
		}
		return resultHandler;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (R.id.next == v.getId()) {
			// The auto-selected path submits the agreement first; otherwise signing starts at
			// once.
			if(autoSelected){
				submitAgreement();
			}else{
				startSigning();
			}
			onEventWithQsName("g_click_qsxy_btn_tyqs");
		}
	}

	private void submitAgreement() {
		showProgressDialog(R.string.loading);
		contractService.submitAgreementTask(getResultHandler());
	}

	private void startSigning() {
		// Batch mode signs everything in one task. The other path is skipped while a progress
		// dialog is already showing, so repeated taps do not start it twice.
		if (DeviceUtil.isBatchSign(that)) {
			showProgressDialog(R.string.signing_econ);
			addTaskId(contractService.signAllContracts(getResultHandler()));
		} else {
			if (!isProgressIng()) {
				showProgressDialog(R.string.signing_econ);
				if(DeviceUtil.getAccount(that).isNeedSign()){
					startSignFlow();
				} else if(agreementList != null && agreementList.size() > 0){
					// Accounts that do not need signing sign only the first contract of the list.
					signContract(agreementList.get(0));
				}
			}
		}
	}

	public void applyArbitration(ArbitrationWay way) {
		showProgressDialog(R.string.loading);
		contractService.queryArbitration(getResultHandler(), way);
	}
	
	private void signSelectedContracts(){
		// Privileged accounts sign the whole list in one task with the sign code. Others sign each
		// unsigned contract as its own task, or leave at once when nothing is left unsigned.
		if(DeviceUtil.isVip(that) || DeviceUtil.isRegistered(that) || DeviceUtil.isAllowed(that)){
			int taskId = contractService.signContracts(agreementList, pendingSignCode, getResultHandler());
			addTaskId(taskId);
		} else{
			if(unsignedContracts == null){
				unsignedContracts = copyUnsignedContracts();
			} 
			if(unsignedContracts == null || unsignedContracts.size() == 0){
				goPopNextCls();
				finish();
			}else{
				for (EContract contract : unsignedContracts) {
					signContract(contract);
				}
			}
		}
	}
	
	private void startSignFlow() {
		// For these account kinds, the config flag decides between the sign-code path and a query
		// for unsigned contracts. All other accounts always take the sign-code path.
		if (DeviceUtil.isAllowed(that) || DeviceUtil.isNewFlow(that)
				|| DeviceUtil.isRegistered(that) || DeviceUtil.isOldFlow(that)) {
			if(ConfigChecker.isEnabled(that)){
				submitWithoutCode();
			} else{
				int taskId = contractService.queryUnsignedContracts(getResultHandler());
				addTaskId(taskId);
			}
		} else {
			submitWithoutCode();
		}
	}

	// Without a sign code yet, request one first; otherwise sign right away
	private void submitWithoutCode() {
		if (TextUtils.isEmpty(pendingSignCode)) {
			int taskId = contractService.submitNoCode(getResultHandler());
			addTaskId(taskId);
		} else {
			signSelectedContracts();
		}
	}
	
	private void signContract(EContract contract){
		int taskId = contractService.signContract(contract, pendingSignCode,
				getResultHandler());
		addTaskId(taskId);
	}

	private void showErrorDialog(String message) {
		ErrorDialog dialog = new ErrorDialog(that);
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * Copies the unsigned entries of agreementList. Returns an empty list, never null.
	 */
	private List<EContract> copyUnsignedContracts() {
		List<EContract> list = new ArrayList<EContract>();
		if (agreementList == null || agreementList.size() == 0) {
			return list;
		}
		for (EContract contract : agreementList) {
			if (!contract.isSigned()) {
				list.add(contract);
			}
		}
		return list;
	}

	@Override
	public void doFilter(int uiEventId, int currTaskId, int status, Object obj) {
		// Only event 20738 matters here. It turns the next button back to plain signing and
		// records the arbitration way.
		if(uiEventId == 20738){
			autoSelected = false;
			arbitrationWay = (ArbitrationWay) obj;
		}
	}
}
