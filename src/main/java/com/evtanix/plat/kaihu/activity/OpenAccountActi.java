/*
 * Runs the account-opening choice screen, where the user ticks the two exchange check boxes,
 * optional fund boxes and agreements, then presses Next. updateLayoutState may request a fund
 * list. The shared task handler turns that reply into fund check boxes and then fetches contracts
 * for the enabled funds one at a time through pendingFunds, storing them in contractsByFund and in
 * the list adapter. On Next, proceedToSign gathers the contracts of the checked funds. With none
 * it submits at once; otherwise it gets a sign token once, signs every contract, and submits when
 * the last sign reply empties selectedContracts.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.download.task.ErrorDisplayHandler;
import app.download.task.MessageHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.ContractListAdapter;
import com.evtanix.plat.kaihu.component.AgreementChecker;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.AccountRequest;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenAccountActi extends BaseActivity {
    
    /**
     * The order of these ids sets the order of codes in buildExchangeTypes: the first id yields
     * "1" and the second "2".
     */
    private int[] exchangeCheckIds = new int[] {      
            R.id.tv_sh_a,       
            R.id.tv_sz_a   
    }; 
    
    private CheckBox shCheckBox;
    private CheckBox szCheckBox;
    private LinearLayout agreementLayout;
    private CheckBox agreementCheckBox;
    private LockableButton nextButton;
    private Analytics dataManager;
    private MessageHandler taskHandler;
    private ContractListAdapter fundAdapter;
    /**
     * Filled by the token reply and reused afterwards; while it is empty, startSigning requests a
     * token before signing.
     */
    private String signToken;
    
    /**
     * Built only when agreementChecker is enabled, so it stays null otherwise; it is passed to
     * openAccount either way.
     */
    private AccountRequest accountRequest;
    
    private View introduceView;
    private AgreementChecker agreementChecker;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.page_open_account);

        String title = getString(R.string.open_account_title);
        setMidText(title);
        setBackType(1);
        setRightClickType(3);

        dataManager = Analytics.getInstance(that);
        dataManager.recordPageTitle(null, title);

        // initWidgets must run first: updateLayoutState and the handler callbacks it triggers use
        // the adapter, layouts and check boxes looked up there.
        initWidgets();
        
        updateLayoutState();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_klzh");
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_klzh_btn_back");
    }

	private void initWidgets() {
	    agreementChecker = new AgreementChecker(that);//init check widget
	    nextButton = (LockableButton) findViewById(R.id.bNext);
	    shCheckBox = (CheckBox) findViewById(R.id.tv_sh_a);
	    szCheckBox = (CheckBox) findViewById(R.id.tv_sz_a);
        agreementLayout = (LinearLayout) findViewById(R.id.ll_xianjinbao_agreement);
		ExpandListView listView = (ExpandListView) findViewById(R.id.lv_xianjinbao_agreement);
		agreementCheckBox = (CheckBox) findViewById(R.id.cb_xianjinbao_agreement);
		fundAdapter = new ContractListAdapter(that);
		listView.setAdapter(fundAdapter);
		// Tapping a contract row requests that contract from the data manager; the reply goes to
		// the shared task handler under a progress dialog.
		listView.setOnItemClickListener(new ExpandListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(ExpandListView parent, View view, int position, long id) {
				EContract contract = (EContract) parent.getItem(position);
				showProgressDialog(R.string.sign_deal_loading);
				int taskId = dataManager.requestContract(contract, OpenAccountActi.this.getTaskHandler());
				addTaskId(taskId);
			}

		});
		// Both exchange boxes share one listener, which keeps the Next button in step and records
		// which box was touched.
		shCheckBox.setOnCheckedChangeListener(exchangeCheckListener);
		szCheckBox.setOnCheckedChangeListener(exchangeCheckListener);
		if (DeviceUtil.isDongbei(that)) {
			findViewById(R.id.tv_dongbei_prompt).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Next is enabled while at least one exchange box is checked; the aijijin box does not count.
	 */
	private void updateNextButton() {
		if (shCheckBox.isChecked() || szCheckBox.isChecked()) {
			nextButton.enable();
		} else {
			nextButton.disable();
		}
	}

	CompoundButton.OnCheckedChangeListener exchangeCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			updateNextButton();
			if (buttonView == shCheckBox) {
				onEventWithQsName("g_click_klzh_btn_shA");
			} else if (buttonView == szCheckBox) {
				onEventWithQsName("g_click_klzh_btn_szA");
			}
		}
	};

	/**
	 * Also run by clickReload as the retry path. The first two branches exclude each other: when
	 * the chuangyeban flag is on, no fund list is requested.
	 */
	private void updateLayoutState() {
		dismissProgressDialog();
		if (DeviceUtil.isChuangyebanEnabled(that)) {
			findViewById(R.id.ll_chuangyeban).setVisibility(View.VISIBLE);
			hideSoftInputFromWindow();
		} else if (DeviceUtil.isFundAccountEnabled(that)) {
			this.showLoadingPager(R.string.loading_jijin_list);
			// The fund list reply renders the fund boxes and starts the agreement chain through
			// queueAgreementFunds.
			addTaskId(dataManager.requestFundList(getTaskHandler()));
			
		}
		
		// The queMark listener and introduceView are set only in this branch, which onClick's
		// queMark case relies on.
		if (DeviceUtil.getQsConfig(that).isAijijinEnabled()) {
		    findViewById(R.id.jijinAllLayout).setVisibility(View.VISIBLE); // 透出基金开户项
            findViewById(R.id.aijijinLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.aijijinLine).setVisibility(View.VISIBLE);
            findViewById(R.id.queMark).setOnClickListener(this);
            introduceView = findViewById(R.id.introduce);
		}
    }

    @Override
	public void onClick(View v) {
	    super.onClick(v);
		int id = v.getId();
		// The check uses hasExchangeSelection rather than the Next button state. The next-click
		// event is recorded whether or not the check passes.
		if (R.id.bNext == id) {
			if (hasExchangeSelection()) {
				hideSoftInputFromWindow();
				proceedToSign();
			} else {
				toast(R.string.open_account_hint);
			}
				onEventWithQsName("g_click_klzh_btn_next");
		} else if (R.id.queMark == id) {
			if (introduceView.isShown()) {
				introduceView.setVisibility(View.GONE);
			} else {
				introduceView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Last step of the flow: exchange types and fund codes are read from the check boxes at this
	 * moment. The reply is handled in the shared handler.
	 */
	private void submitOpenAccount() {
	    showProgressDialog(R.string.open_account_uploading);
	    dataManager.openAccount(getTaskHandler(), buildExchangeTypes(), buildFundCodes(), accountRequest);
	    onEventWithQsName("kh_btn_openaccount_next");
    }

	/**
	 * Copies the checker's current state into the request; a null request is ignored.
	 */
	private void fillAccountRequest(AccountRequest request) {
		if (request != null) {
			request.setCheckEnabled(agreementChecker.isEnabled());
			request.setCheckedValue(agreementChecker.getCheckedValue());
			request.setCheckedText(agreementChecker.getCheckedText());
		}
	}

    /**
     * A failed agreementChecker.check() aborts without a toast from this method. When no checked
     * fund has contracts, signing is skipped and the account is submitted directly. Otherwise the
     * agreement box must be ticked before signing starts.
     */
    private void proceedToSign() {
        if (isProgressIng()) {// ignore repeated clicks while a request is running
            Logger.debug("OpenAccountActi", "isReqing");
        } else {
			if (agreementChecker.isEnabled()) {
				if (!agreementChecker.check()) {
					return;
				}
				accountRequest = new AccountRequest(); 
				fillAccountRequest(accountRequest);
			}
            // Replaced on every attempt. Example: funds A and B are checked but only A had
            // contracts loaded, so the list holds only A's contracts, while buildFundCodes still
            // submits both A and B.
            selectedContracts = collectCheckedContracts();
            if (selectedContracts.isEmpty()) {
                submitOpenAccount();
            } else {
                if (agreementCheckBox.isChecked()) {
                    startSigning();
                } else {
                    toast("请先勾选同意签署协议"); 
                }
            }
        }
    }

    /**
     * Both paths lead to signSelectedContracts: the token reply stores the token and then calls
     * it, so the token is fetched at most once while it stays set.
     */
    private void startSigning() {
        showProgressDialog(getString(R.string.signing_econ));
        if (TextUtils.isEmpty(this.signToken)) {
            addTaskId(dataManager.requestSignToken(getTaskHandler()));
        } else {
            signSelectedContracts();
        }
    }

    /**
     * Shrinks as sign replies arrive; reaching zero triggers submitOpenAccount.
     */
    private List<EContract> selectedContracts;

    /**
     * collect all checkBox checked contracts
     * 
     */
    private List<EContract> collectCheckedContracts() {
        // The children of jijinLayout are divider Views and the fund boxes made by showFundList.
        // Only checked CheckBoxes tagged with an enabled FundItem count.
        List<EContract> contractList = new ArrayList<EContract>();
        LinearLayout jijinLayout = (LinearLayout) findViewById(R.id.jijinLayout);
        int count = jijinLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = jijinLayout.getChildAt(i);
            if (child instanceof CheckBox) {
                CheckBox cb = (CheckBox) child;
                if (cb.isChecked()) {
                    Object obj = cb.getTag();
                    if (obj != null && obj instanceof FundItem) {
                        FundItem item = (FundItem) obj;
                        if (item.isEnabled()) {
                            String fundCode = item.fundCode;
                            // Funds whose agreement request failed or returned nothing have no
                            // entry and add no contracts.
                            if (contractsByFund.containsKey(fundCode)) {
                                contractList.addAll(contractsByFund.get(fundCode));
                            }
                        }
                    }
                }
            }
        }
        return contractList;
    }

    /**
     * Created lazily and shared by every request, so all replies act on the same activity state.
     * Each reply is dispatched only by taskId.
     */
    private MessageHandler getTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new ErrorDisplayHandler(that) {
                @Override
                public void handleMessage(int taskId, int taskStatus, Object obj) {
                    // Both of the first two branches close the progress dialog, move to the next
                    // page and finish this screen.
                    if (5121 == taskId) {
                        dismissProgressDialog();
                        goPopNextCls();
                        finish();
                    } else if (8193 == taskId) {
                        dismissProgressDialog();
                        goPopNextCls();
                        finish();
                    } else if (10497 == taskId) {
                        dismissProgressDialog();
                        List<FundItem> fundList = (List<FundItem>) obj;
                        if (fundList != null && !fundList.isEmpty()) {
                            showFundList(fundList);
                            queueAgreementFunds(fundList);
                        }
                    } else if (1537 == taskId) {
                        // Agreement requests go out one at a time, so the head of pendingFunds is
                        // the fund this reply belongs to. Example: with pending [A, B], A's reply
                        // removes A, stores A's list and requests B; B's reply removes B and, with
                        // the queue empty, dismisses the progress dialog.
                        FundItem item = null;
                        if (!pendingFunds.isEmpty()) {
                            item = pendingFunds.remove(0);
                        }
                        if (obj instanceof List) {
                            List<EContract> list = (List<EContract>) obj;
                            if (!list.isEmpty()&&item!=null) {
                                // The agreement area appears with the first non-empty contract
                                // list.
                                if(agreementLayout.getVisibility()==View.GONE){
                                	agreementLayout.setVisibility(View.VISIBLE);
                                	if(DeviceUtil.isDongbei(OpenAccountActi.this.that)){
                                    	findViewById(R.id.note).setVisibility(View.VISIBLE);
                                	}
                                }
                                // put returns null only for a new fund code, so a repeated reply
                                // for the same fund replaces the map entry without adding rows to
                                // the adapter twice.
                                if (contractsByFund.put(item.fundCode, list) == null) {
                                    fundAdapter.addContracts(list);
                                }
                            }
                        }
                        if (!pendingFunds.isEmpty()) {
                            requestAgreement(pendingFunds.get(0));
                        } else {
                            dismissProgressDialog();
                        }
                    } else if (1793 == taskId) {
                        dismissProgressDialog();
                        showMessageDialog(obj.toString());
                    } else if (2050 == taskId) {
                        // Stores the token for later attempts and continues with signing.
                        signToken = obj.toString();
                        signSelectedContracts();
                    } else if (2051 == taskId) {
                        // remove matches the object the reply carries against the list by equals;
                        // the account is submitted once the last contract is removed.
                        if (null != selectedContracts) {
                            selectedContracts.remove(obj);
                            if (selectedContracts.size() == 0) {
                                submitOpenAccount();
                            }
                        }
                    }
                }

                // A failed agreement request drops the head fund and continues with the next, so
                // one failure does not stop the chain; that fund keeps no contracts. The progress
                // dialog is dismissed first and shown again only if more funds remain.
                @Override
                public boolean handleError(int taskId, int status, int requestCode, int errCode, Object obj) {
                    dismissProgressDialog();
                    if (1537 == taskId && !pendingFunds.isEmpty()) {
                        pendingFunds.remove(0);
                        if (!pendingFunds.isEmpty()) {
                            showProgressDialog(R.string.get_agreement_ing);
                            requestAgreement(pendingFunds.get(0));
                        }
                    }
                    if (requestCode == 6) {
                        showErrorPager(obj);
                    }

                    return super.handleError(taskId, status, requestCode, errCode, obj);
                }

            };
        }
        return taskHandler;
    }


     /**
      * Keyed by fund code. Filled by agreement replies and read by collectCheckedContracts.
      * Entries persist across reloads, so a reloaded fund's contracts are not added to the adapter
      * again.
      */
     private Map<String, List<EContract>> contractsByFund = new HashMap<String, List<EContract>>();
     /**
      * Queue of enabled funds whose agreements are still outstanding; the head is the request in
      * flight.
      */
     private List<FundItem> pendingFunds = new ArrayList<FundItem>();
     
     /**
      * be called after fund item shows
      * 
      * calling by getTaskHandler()
      */
     private void queueAgreementFunds(List<FundItem> fundList) {
         // Clearing restarts the chain for a new fund list. Only the first request is sent here;
         // the handler chains the rest.
         pendingFunds.clear();
         for (final FundItem item : fundList) {
             if (item.isEnabled()) {
                 pendingFunds.add(item);
             }
         }
         if (!pendingFunds.isEmpty()) {
             showProgressDialog(R.string.get_agreement_ing);
             requestAgreement(pendingFunds.get(0));
         }
     }

    @Override
    protected void clickReload() {
        super.clickReload();
        updateLayoutState();
    }

    /**
     * Unlike agreements, all sign requests go out at once, and completion is detected by the
     * handler emptying selectedContracts.
     */
    private void signSelectedContracts() {
        if (selectedContracts == null || selectedContracts.size() == 0) {
            submitOpenAccount();
        } else {
            for (EContract econCtrct : selectedContracts) {
                requestSignContract(econCtrct);
            }
        }
    }

    private void requestSignContract(EContract contractInfo) {
        int taskId = dataManager.signContract(contractInfo, signToken, getTaskHandler());
        addTaskId(taskId);
    }

    private void showMessageDialog(String tipMsg) {
        ConfirmDialog tipDialog = new ConfirmDialog(that);
        tipDialog.setMessage(tipMsg);
        tipDialog.show();
    }

    private void requestAgreement(FundItem item) {
        int taskId = dataManager.requestAgreements(getTaskHandler(), item.fundCode);
        addTaskId(taskId);
    }

    /**
     * Rows are built as a plain divider, then each fund box with an indented divider between
     * boxes, and after the last box a plain divider, unless aijijin is enabled, in which case the
     * existing aijijinLine is indented instead. Example: three funds without aijijin give seven
     * children: line, box, indented line, box, indented line, box, line.
     */
    private void showFundList(List<FundItem> fundList) {
        // The fund section is shown here even when the aijijin flag is off.
        findViewById(R.id.jijinAllLayout).setVisibility(View.VISIBLE);
        LinearLayout jijinLayout = (LinearLayout) findViewById(R.id.jijinLayout);
        // Old rows are removed before the empty check, so an empty list still clears earlier
        // boxes.
        jijinLayout.removeAllViews();
        if (fundList == null || fundList.size() == 0) {
            return;
        }
        int count = fundList.size();
        for (int i = 0; i < count; i++) {
        	if (i == 0) {
                View line = createDividerView(false);
                jijinLayout.addView(line);
            }
            CheckBox cb = createFundCheckBox(fundList.get(i));
            jijinLayout.addView(cb);
            if (i < count - 1) {
                View line = createDividerView(true);
                jijinLayout.addView(line);
            } else if (i == count - 1) {
                if (!DeviceUtil.getQsConfig(that).isAijijinEnabled()) {
                    View line = createDividerView(false);
                    jijinLayout.addView(line);
                } else {
                    int leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.dimen_20_dip);
                    View line = findViewById(R.id.aijijinLine);
                    ((ViewGroup.MarginLayoutParams)line.getLayoutParams()).leftMargin = leftMargin;
                 }
            }
        }
    }

    /**
     * A fund whose agreement is required starts checked and also ticks the agreement box, which
     * nothing here clears again. The FundItem tag is what collectCheckedContracts and
     * buildFundCodes read back.
     */
    private CheckBox createFundCheckBox(FundItem fund) {
        CheckBox cb = (CheckBox) LayoutInflater.from(that).inflate(R.layout.view_open_account_cb, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                this.getResources().getDimensionPixelSize(R.dimen.edit_text_item_height));
        cb.setLayoutParams(layoutParams);
        boolean isChecked = fund.isAgreementRequired(that);
        if(isChecked) {
        	agreementCheckBox.setChecked(true);
        }
        cb.setChecked(isChecked);
        cb.setTag(fund);
        cb.setText(fund.fundName);
        return cb;
    }

    /**
     * Divider height comes from edging_size; isMargin adds the dimen_20_dip left indent.
     */
    private View createDividerView(boolean isMargin) {
        View line = new View(that);
        int ht = this.getResources().getDimensionPixelSize(R.dimen.edging_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ht);
        if(isMargin) {
            layoutParams.leftMargin = this.getResources().getDimensionPixelSize(R.dimen.dimen_20_dip);
        }
        line.setLayoutParams(layoutParams);
        line.setBackgroundResource(R.color.text_color_gray);
        return line;
    }

    /**
     * Joins the codes of checked fund boxes with "||"; unlike collectCheckedContracts it ignores
     * isEnabled. Example: checked codes X and Y give "X||Y", and none gives an empty string.
     */
    private String buildFundCodes() {
        StringBuilder codeBuilder = new StringBuilder();
        LinearLayout jijinLayout = (LinearLayout) findViewById(R.id.jijinLayout);
        int count = jijinLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = jijinLayout.getChildAt(i);
            if (child instanceof CheckBox) {
                CheckBox cb = (CheckBox) child;
                if (cb.isChecked()) {
                    Object obj = cb.getTag();
                    if (obj != null && obj instanceof FundItem) {
                        FundItem item = (FundItem) obj;
                        if (codeBuilder.length() != 0) {
                            codeBuilder.append("||");
                        }
                        codeBuilder.append(item.fundCode);
                    }
                }
            }
        }
        return codeBuilder.toString();
    }

    /**
     * Example: both exchange boxes give "1||2" and only the second gives "2". A checked aijijin
     * box adds "||ths_ajj", so with no exchange box checked the result is "||ths_ajj".
     */
    private String buildExchangeTypes() {
        StringBuilder typeBuilder = new StringBuilder();
        for (int id : exchangeCheckIds) {
            CheckBox cb = (CheckBox) findViewById(id);

            if (cb.isChecked()) {
                if (typeBuilder.length() != 0) {
                    typeBuilder.append("||");
                }
                if (R.id.tv_sh_a == id) {
                    typeBuilder.append("1");
                } else if (R.id.tv_sz_a == id) {
                    typeBuilder.append("2");
                }
            }
        }
        View aijijinLayout = findViewById(R.id.aijijinLayout);
        CheckBox aijijinbox = (CheckBox) findViewById(R.id.tv_aijijin);
        // isShown is false when the layout or any ancestor is hidden, so the aijijin code is sent
        // only when that section was revealed.
        if(aijijinLayout.isShown() && aijijinbox.isChecked()){
            typeBuilder.append("||");
            typeBuilder.append("ths_ajj");  
        }  
        return typeBuilder.toString();
    }

    /**
     * "ths_ajj" contains neither digit, so aijijin alone fails the check: "||ths_ajj" gives false.
     */
    private boolean hasExchangeSelection() {
        String s = buildExchangeTypes();
        return s.contains("1") || s.contains("2");
    }

    /**
     * Tagged onto each fund check box; enabled is a string flag and only "1" counts.
     */
    public static final class FundItem {

        public String fundCode;
        public String fundName;
        public String enabled;

        public boolean isEnabled() {
            return "1".equals(enabled);
        }

        /**
         * Decides whether a fund box starts checked: false on dongbei devices, in manual agreement
         * mode, or for the two listed fund codes.
         */
        public boolean isAgreementRequired(Context ctx) {
            return !DeviceUtil.isDongbei(ctx) && !DeviceUtil.isManualAgreement(ctx) 
                    && !"43".equals(fundCode)
                    && !"91".equals(fundCode);
        }

    }
}
