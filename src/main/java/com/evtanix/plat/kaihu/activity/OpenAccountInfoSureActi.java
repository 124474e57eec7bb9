/*
 * Shows the account details to be confirmed and submits the account order. Loading runs through
 * clickReload both on open and on retry, and the reply's "resultList" map is parsed into a
 * display-only list. On agree, submitAccountOrder is sent through the same lazily created handler.
 * Its reply either opens ApplyResultActi or pops to the next class, then finishes.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.download.task.ErrorDisplayHandler;
import app.download.task.MessageHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.AccountInfoAdapter;
import com.evtanix.plat.kaihu.parser.AccountParser;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.model.AccountInfo;
import com.evtanix.plat.kaihu.view.ExpandListView;

import java.util.List;
import java.util.Map;

public class OpenAccountInfoSureActi extends BaseActivity {
	
	private Analytics dataManager;
    private ErrorDisplayHandler taskHandler;

	@Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initPage();
    }

    private void initPage() {
        setContentView(R.layout.activity_open_account_info_sure);
        String title = getString(R.string.open_account_info_sure);
        setMidText(title);
        setBackType(1);
        setRightClickType(3);

        dataManager = Analytics.getInstance(that);
		// The first load reuses the retry path, so both show the same loading pager.
		clickReload();
    }
    
    @Override
    public void clickReload() {
    	showLoadingPager(R.string.open_account_info_sure_loading);
    	
    	int taskId = dataManager.requestAccountInfo(createTaskHandler());
        addTaskId(taskId);
    }
    
    private void showAccountList(List<AccountInfo> accountList) {
		ExpandListView listView = (ExpandListView) findViewById(R.id.lv_open_account_info_sure);
		// Disabled and not focusable, so the list is for display only.
		listView.setEnabled(false);
		listView.setFocusable(false);
		listView.setAdapter(new AccountInfoAdapter(that, accountList));
	}
    
    private MessageHandler createTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new ErrorDisplayHandler(that) {
                @Override
                public void handleMessage(int taskId, int status, Object obj) {
                    if (taskId == 6145) {
                        OpenAccountInfoSureActi.this.dismissProgressDialog();
                        // The reply is a map whose "resultList" entry is itself a map handed to
                        // AccountParser.
                        Map resultMap = (Map) ((Map) obj).get("resultList");
                        List<AccountInfo> accountList = AccountParser.parseAccountInfo(OpenAccountInfoSureActi.this.that, resultMap, false);
                        showAccountList(accountList);
                        if(DeviceUtil.isShowOpenFinish(OpenAccountInfoSureActi.this.getContext())){
                            findViewById(R.id.tv_open_account_finish).setVisibility(View.VISIBLE);
                        }
                    } else if (22529 == taskId) {
                        // Asks ActivityStack2 which class follows this one. ApplyResultActi is
                        // opened with an intent built with true; any other next class is reached
                        // by goPopNextCls, and this screen finishes either way.
                        if (ActivityStack2.getInstance(OpenAccountInfoSureActi.this.that).getNextClass(OpenAccountInfoSureActi.class) == ApplyResultActi.class) {
                            Intent intent = ApplyResultActi.createIntent(OpenAccountInfoSureActi.this.that, true);
                            goTo(intent);
                        } else {
                            goPopNextCls();
                        }
                        finish();
                    }
                }

                @Override
                public boolean handleError(int taskId, int status, int requestCode, int errCode, Object obj) {
                    OpenAccountInfoSureActi.this.dismissProgressDialog();
                    // Only requestCode 24 shows the error pager. The method returns false without
                    // calling the base handleError.
                    if (requestCode == 24) {
                        showErrorPager(obj);
                    }
                    return false;
                }

            };
        }
        return taskHandler;
    }
    
	@Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
		if (R.id.btn_agree_open_account == id) {
			// While a request is in progress, further agree clicks do nothing.
			if(!isProgressIng()) {// ignore repeated clicks while a request is running
				showProgressDialog(R.string.open_account_info_sure_loading_submit);
		        int taskId = dataManager.submitAccountOrder(createTaskHandler(), DeviceUtil.getOpenAccountParam(that));
		        addTaskId(taskId);
		    }
        }
    }
}
