/*
 * Drives a form that confirms identity-card details. It loads an option dictionary and a card
 * record in parallel, fills the form and locks part of it, lets the user pick coded options and
 * dates, validates the input, and uploads the result. One shared TaskCallback receives every
 * network reply and branches on the reply's task id. The dictionary and card replies can arrive in
 * either order, so card codes wait in the pending fields until the dictionary exists, and the
 * progress UI closes only when both loaded flags are set. After upload the code may poll a status
 * query every three seconds, then chooses the next page through the video, router, card-check or
 * default branch.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.task.callback.TaskCallback;
import com.netlib.task.callback.UiTaskCallback;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.PersonalTaxActi;
import com.evtanix.plat.kaihu.storage.AccountPrefs;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.activity.checker.AddressChecker;
import com.evtanix.plat.kaihu.activity.checker.ContactAddrChecker;
import com.evtanix.plat.kaihu.activity.checker.DateRangeChecker;
import com.evtanix.plat.kaihu.activity.checker.EmptyChecker;
import com.evtanix.plat.kaihu.activity.checker.IdFromChecker;
import com.evtanix.plat.kaihu.activity.checker.IdNumChecker;
import com.evtanix.plat.kaihu.activity.checker.PostCodeChecker;
import com.evtanix.plat.kaihu.activity.checker.StartDateChecker;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.DictItem;
import com.evtanix.plat.kaihu.model.IDCard;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.view.ListPickerDialog;
import com.evtanix.plat.kaihu.view.ClearEditText;
import com.evtanix.plat.kaihu.view.DatePickerDialog;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;
import com.dalvavex.szt.util.Check;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends BaseActivity, whose that, goTo, addTaskId, progress-dialog and pager helpers every
 * method below relies on.
 */
public class IdentityConfirmActi extends BaseActivity {
    private ClearEditText nameEdit;
    private ClearEditText idFromEdit;
    private TextView jobView;
    private TextView educationView;
    private TextView tradeView;
    private TextView minorityView;
    private TextView startDateView;
    private TextView endDateView;
    private LinearLayout jobLayout;
    private EditText jobEdit;
    private LinearLayout tradeLayout;
    private View tradeLine;
    private LinearLayout propertyLayout;
    private LinearLayout minorityLayout;
    private LinearLayout contactAddrLayout;
    private ClearEditText contactAddrEdit;
    private LinearLayout assetsLayout;//资产
    private EditText incomeEdit;
    private TextView propertyView; //资产
    private ClearEditText idFromAddrEdit; // 住址
    private ClearEditText postCodeEdit;
    private LinearLayout postCodeLayout;
    private EditText referrerEdit;
    /**
     * Codes of the currently chosen education, job, trade and property options. applyOption writes
     * them and collectCard sends them; the minority code is kept in minorityView's tag instead.
     */
    private String educationCode;
    private String jobCode;
    private String tradeCode;
    private String propertyCode;
    /**
     * Uses the activity's custom soft input, set in bindViews, which is why focusChangeListener
     * treats this field differently from the others.
     */
    private MyKeyBoardEditText idNumEdit;
    /**
     * Dictionary lists keyed 0 education, 1 job, 2 trade, 3 property, 4 minority, as applyOption
     * maps them. It stays null until the dictionary reply arrives, and key 4 may be rebuilt
     * locally from the minority string array.
     */
    private SparseArray<List<DictItem>> optionMap;
    private Analytics dataManager;

    /**
     * Codes from a card reply that arrived before the dictionary; the dictionary branch applies
     * them once optionMap exists. If the dictionary came first they stay null, and applyDictValues
     * skips empty codes.
     */
    private String pendingEducationCode;
    private String pendingJobCode;
    private String pendingTradeCode;
    private String pendingPropertyCode;
    private String pendingMinorityCode;
    /**
     * Display names from the minority string array. A name's list index doubles as its code, both
     * in the locally built dictionary and in collectCard.
     */
    private List<String> minorityList;
    /**
     * Fare string from the card reply, sent back unchanged by collectCard; empty until a card has
     * been filled.
     */
    private String fare = "";
    /**
     * Counts extra card requests made under asynchronous checking while OCR has not passed; capped
     * at 4 and cleared by resetFlags.
     */
    private int retryCount;
    /**
     * Number of delayed status queries already fired in the current poll run; reset on any error,
     * on status 4 and when the limit is reached.
     */
    private int statusPollCount = 0;

    /**
     * Both flags must be true before the progress UI is dismissed, because the dictionary and card
     * replies arrive independently.
     */
    private boolean dictLoaded = false;
    private boolean cardLoaded = false;
    /**
     * Pads month and day to two digits so picked dates come out as yyyyMMdd; for example 5 becomes
     * 05.
     */
    private DecimalFormat twoDigitFormat = new DecimalFormat("00");
    /**
     * Created lazily by getTaskCallback and shared by every request this screen makes.
     */
    private TaskCallback taskCallback;
    /**
     * Lets handleError tell a failed dictionary request, which swaps the page for the error pager,
     * apart from any other failure.
     */
    private int dictRequestId;
    /**
     * Bound to the looper of the thread that creates the activity; it runs the delayed status
     * polls and is cleared in onDestroy.
     */
    private final Handler pollHandler = new Handler();

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // ADJUST_RESIZE shrinks the layout so the focused field stays above the keyboard, and
        // STATE_HIDDEN keeps the keyboard closed when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.page_identity_confirm);
        setRightClickType(3);
        String pageName = getString(R.string.info_confirm_title);
        setMidText(pageName);
        dataManager = Analytics.getInstance(that);
        dataManager.recordPage(null, pageName);

        // Views must be bound and their visibility decided before clickReload starts requests,
        // because fillForm and the reply handlers read layout visibility.
        bindViews();
        clickReload();
    }

    private void loadMinorityList() {
        // Arrays.asList returns a fixed-size list backed by the array, so names can be found with
        // indexOf but the list cannot grow or shrink.
        String[] minorityArray = getResources().getStringArray(R.array.minority);
        minorityList = Arrays.asList(minorityArray);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the page event on every resume, not only on first display.
        onEventWithQsName("g_page_wszl");
    }

    @Override
    public void onDestroy() {
        // Drops any queued status poll so no delayed query starts after the activity is destroyed.
        pollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void bindViews() {
        propertyLayout = (LinearLayout) findViewById(R.id.propertyLayout);
        jobLayout = (LinearLayout) findViewById(R.id.jobLayout);
        jobEdit = (EditText) findViewById(R.id.et_job);
        assetsLayout = (LinearLayout) findViewById(R.id.assetsLayout);
        incomeEdit = (EditText) findViewById(R.id.et_income);
        propertyView = (TextView) findViewById(R.id.tv_property);

        nameEdit = (ClearEditText) findViewById(R.id.et_name);

        idNumEdit = (MyKeyBoardEditText) findViewById(R.id.et_id_num);
        // The ID-number field takes input from the activity's custom soft input instead of the
        // system keyboard.
        idNumEdit.setSoftInput(getCustomSoftInput());
        idNumEdit.setKeyboardType(1);
        referrerEdit = (EditText) findViewById(R.id.et_referrer);

        startDateView = (TextView) findViewById(R.id.tv_start_date);
        endDateView = (TextView) findViewById(R.id.tv_end_date);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        idFromEdit = (ClearEditText) findViewById(R.id.et_id_from);
        idFromAddrEdit = (ClearEditText) findViewById(R.id.et_id_from_addr);

        jobView = (TextView) findViewById(R.id.tv_job);
        educationView = (TextView) findViewById(R.id.tv_education);
        tradeView = (TextView) findViewById(R.id.tv_trade);
        minorityView = (TextView) findViewById(R.id.tv_minority);
        tradeLayout = (LinearLayout) findViewById(R.id.layout_trade);
        tradeLine = findViewById(R.id.view_trade);

        postCodeEdit = (ClearEditText) findViewById(R.id.et_id_post_code);
        contactAddrEdit = (ClearEditText) findViewById(R.id.et_id_contact_addr);
        postCodeLayout = (LinearLayout) findViewById(R.id.postCodeLayout);
        contactAddrLayout = (LinearLayout) findViewById(R.id.contactAddrLayout);
        minorityLayout = (LinearLayout) findViewById(R.id.minorityLayout);

        findViewById(R.id.btn_next_step).setOnClickListener(this);

        jobView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        tradeView.setOnClickListener(this);
        minorityView.setOnClickListener(this);

        // Touching any of these views hides the keyboard. The listener returns false, so each view
        // still handles the touch itself.
        nameEdit.setOnTouchListener(touchListener);
        referrerEdit.setOnTouchListener(touchListener);
        postCodeEdit.setOnTouchListener(touchListener);
        contactAddrEdit.setOnTouchListener(touchListener);
        startDateView.setOnTouchListener(touchListener);
        endDateView.setOnTouchListener(touchListener);
        idFromEdit.setOnTouchListener(touchListener);
        idFromAddrEdit.setOnTouchListener(touchListener);
        jobView.setOnTouchListener(touchListener);
        educationView.setOnTouchListener(touchListener);
        tradeView.setOnTouchListener(touchListener);
        minorityView.setOnTouchListener(touchListener);

        // Focus changes also control the keyboard; the ID-number field follows the opposite rule
        // from the others.
        nameEdit.setOnFocusChangeListener(focusChangeListener);
        idNumEdit.setOnFocusChangeListener(focusChangeListener);
        idFromEdit.setOnFocusChangeListener(focusChangeListener);
        idFromAddrEdit.setOnFocusChangeListener(focusChangeListener);
        referrerEdit.setOnFocusChangeListener(focusChangeListener);
        postCodeEdit.setOnFocusChangeListener(focusChangeListener);
        contactAddrEdit.setOnFocusChangeListener(focusChangeListener);
        // 推荐人
        View referrerLayout = findViewById(R.id.referrerLayout);
        if (AppPaths.isReferrerShown(that)) {
            referrerLayout.setVisibility(View.VISIBLE);
        } else {
            referrerLayout.setVisibility(View.GONE);
        }
        TextView referrerTv = (TextView) findViewById(R.id.tv_referrer);
        Qs qs = DeviceUtil.getQs(that);
        // The referrer label prefers the name from Qs and falls back to the stored referrer. If
        // both are empty the label keeps its layout text.
        if (qs != null && !TextUtils.isEmpty(qs.getReferrerName())) {
            referrerTv.setText(qs.getReferrerName());
        } else {
            String referrer = AppPaths.getReferrer(that);
            if (!TextUtils.isEmpty(referrer)) {
                referrerTv.setText(referrer);
            }
        }
        // IME_ACTION_NEXT together with editorActionListener moves focus from name to ID number
        // and from issuing authority to address.
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        idFromEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        idFromAddrEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nameEdit.setOnEditorActionListener(editorActionListener);
        idFromEdit.setOnEditorActionListener(editorActionListener);
        idFromAddrEdit.setOnEditorActionListener(editorActionListener);

        // The income and property block is shown, and its picker wired, only when assets are
        // needed. applyOption, validateInput and collectCard use property only while this block is
        // visible.
        if (DeviceUtil.needAssets(that)) {
            assetsLayout.setVisibility(View.VISIBLE);
            propertyView.setOnClickListener(this);
        } else {
            assetsLayout.setVisibility(View.GONE);
        }
        // needMinority shows both the post-code row and the contact-address row. Otherwise at most
        // one of them is shown, and post code takes precedence. fillForm, validateInput and
        // collectCard all depend on these visibilities.
        if (DeviceUtil.needMinority(that)) {
            loadMinorityList();
            postCodeLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.view_post_code_line).setVisibility(View.VISIBLE);
            contactAddrLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.view_contact_addr_line).setVisibility(View.VISIBLE);
        } else {
            if (DeviceUtil.needPostCode(that)) {
                postCodeLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.view_post_code_line).setVisibility(View.VISIBLE);
            } else if (DeviceUtil.needContactAddr(that)) {
                contactAddrLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.view_contact_addr_line).setVisibility(View.VISIBLE);
            }
        }
    }

    private void fillForm(IDCard card) {
        // Copies a card reply into the form and locks the four identity fields. Dates are kept
        // only in plain digit form: a start date such as 20180315 is shown, while one with
        // separators is dropped.
        nameEdit.setText(card.getClientName());
        idNumEdit.setText(card.getIdNo());
        String startDate = card.getIdBegindate();
        if (!TextUtils.isEmpty(startDate) && TextUtils.isDigitsOnly(startDate)) {
            startDateView.setText(startDate);
        }
        String endDate = card.getIdEnddate();
        // && binds tighter than ||, so the end date is shown when it contains 长期 or is all digits,
        // and a null end date fails both halves.
        if (endDate != null && endDate.contains("长期") || endDate != null && TextUtils.isDigitsOnly(endDate)) {
            endDateView.setText(endDate);
        }
        idFromEdit.setText(card.getIssuedDepart());
        idFromAddrEdit.setText(card.getIdAddress());

        nameEdit.setEditable(false);
        idNumEdit.setEditable(false);
        idFromEdit.setEditable(false);
        idFromAddrEdit.setEditable(false);

        // Optional fields are overwritten only when the card has a value, so anything already
        // typed is kept otherwise.
        if (!TextUtils.isEmpty(card.getProfessionOther())) {
            jobEdit.setText(card.getProfessionOther());
        }
        if (!TextUtils.isEmpty(card.getYearRevenue())) {
            incomeEdit.setText(card.getYearRevenue());
        }
        // Post code and contact address are filled only into visible rows, and locked only when
        // the card supplied a non-empty value, so the user can still type them when the card has
        // none.
        if (postCodeLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(card.getZipcode())) {
                postCodeEdit.setText(card.getZipcode());
                postCodeEdit.setEditable(false); //设置为禁用可编辑
            }
        }
        if (contactAddrLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(card.getContactAddr())) {
                contactAddrEdit.setText(card.getContactAddr());
                contactAddrEdit.setEditable(false); //设置为禁用可编辑
            }
        }
    }

    private void applyDictValues(String educationCode, String jobCode, String tradeCode, String propertyCode, String minorityCode) {
        // Does nothing until optionMap is loaded, which is why card codes wait in the pending
        // fields. Each non-empty code found in its list is selected, and an unknown code leaves
        // the current selection.
        if (optionMap == null || optionMap.size() == 0) {
            return;
        }
        int position;
        if (!TextUtils.isEmpty(educationCode)) {
            position = findOptionIndex(0, educationCode);
            if (position != -1) {
                applyOption(0, position);
            }
        }
        if (!TextUtils.isEmpty(jobCode)) {
            position = findOptionIndex(1, jobCode);
            if (position != -1) {
                applyOption(1, position);
            }
        }
        if (!TextUtils.isEmpty(tradeCode)) {
            position = findOptionIndex(2, tradeCode);
            if (position != -1) {
                applyOption(2, position);
            }
        }
        if (!TextUtils.isEmpty(propertyCode)) {
            position = findOptionIndex(3, propertyCode);
            if (position != -1) {
                applyOption(3, position);
            }
        }

        // Minority is resolved separately. With needMinority the code is first tried as a name
        // plus 族, then as a numeric index; for example code 3 that matches no 3族 entry gives index
        // 3. With needPostCode the first entry is always chosen; otherwise the dictionary is
        // searched by code.
        if (!TextUtils.isEmpty(minorityCode)) {
            int index;
            if (DeviceUtil.needMinority(that) && minorityList != null) {
                index = minorityList.indexOf(minorityCode + "族");
                if (index == -1 && Check.isNumeric(minorityCode) && Integer.parseInt(minorityCode) <= 56) {
                    index = Integer.parseInt(minorityCode);
                }
            } else if (DeviceUtil.needPostCode(that)) {
                index = 0;
            } else {
                index = findOptionIndex(4, minorityCode);
            }
            // An unresolved minority code falls back to the first entry instead of leaving the
            // field blank.
            position = (index != -1 ? index : 0);
            applyOption(4, position);
        }
    }

    private TaskCallback getTaskCallback() {
        // Every request from this screen passes this one callback, so handleMessage branches on
        // the task id of each reply.
        if (taskCallback == null) {
            taskCallback = new UiTaskCallback(that) {
                @Override
                public void handleError(int taskId, int requestId, Object obj) {
                    super.handleError(taskId, requestId, obj);
                    // A failed dictionary request replaces the page with the error pager, because
                    // no options can be picked without it. Other failures only close the progress
                    // dialog, and any failure resets the poll counter.
                    if (requestId == dictRequestId) {
                        showErrorPager(obj);
                    } else {
                        dismissProgressDialog();
                    }
                    statusPollCount = 0;
                }

                @Override
                public void handleMessage(int taskId, int requestId, final Object obj) {
                    switch (taskId) {
                        // Dictionary reply. It stores the lists, hides rows whose list is empty,
                        // builds the minority list locally under needMinority, then applies any
                        // codes parked by an earlier card reply.
                        case 2305: {
                            dictLoaded = true;
                            // optionMap is replaced only when the reply is a SparseArray; any
                            // other object keeps the previous map.
                            if (obj instanceof SparseArray) {
                                optionMap = (SparseArray<List<DictItem>>) obj;
                            }
                            if (optionMap != null) {
                                List<DictItem> tradeDict = optionMap.get(2);
                                List<DictItem> propertyDict = optionMap.get(3);
                                if (tradeDict == null || tradeDict.size() == 0) {
                                    tradeLayout.setVisibility(View.GONE);
                                    tradeLine.setVisibility(View.GONE);
                                }
                                if (propertyDict == null || propertyDict.isEmpty()) {
                                    propertyLayout.setVisibility(View.GONE);
                                }
                                if (DeviceUtil.needMinority(that)) {
                                    if (minorityList != null) {
                                        int count = minorityList.size();
                                        List<DictItem> minorityDictItems = new ArrayList<>(count);
                                        // Each locally built item uses its index as its code; for
                                        // example the third name gets code 2, which matches the
                                        // indexOf lookup in collectCard.
                                        for (int i = 0; i < count; i++) {
                                            DictItem dictItem = new DictItem();
                                            dictItem.setCode(String.valueOf(i));
                                            dictItem.setName(minorityList.get(i));
                                            minorityDictItems.add(dictItem);
                                        }
                                        optionMap.put(4, minorityDictItems);
                                    }
                                }
                                List<DictItem> minorityDict = optionMap.get(4);
                                // The minority row appears only when key 4 has entries. It must be
                                // visible before applyDictValues runs, because applyOption ignores
                                // minority values while minorityView is not shown.
                                if (minorityDict != null && !minorityDict.isEmpty()) {
                                    minorityLayout.setVisibility(View.VISIBLE);
                                    findViewById(R.id.view_minority_line).setVisibility(View.VISIBLE);
                                }
                            }
                            applyDictValues(pendingEducationCode, pendingJobCode, pendingTradeCode, pendingPropertyCode, pendingMinorityCode);
                            if (dictLoaded && cardLoaded) {
                                dismissProgressDialog();
                            }
                        }
                        break;
                        // Card reply. Under asynchronous checking, a card that has not passed OCR
                        // is requested again, up to 4 more times, before the form is filled with
                        // whatever arrived last.
                        case 7425:
                            if (obj != null && obj instanceof IDCard) {
                                IDCard card = (IDCard) obj;

                                if (DeviceUtil.isAsyncCheck(that) && !card.judgeOcrPassed() && retryCount < 4) {
                                    int taskId1 = dataManager.requestIdCardInfo(getTaskCallback());
                                    addTaskId(taskId1);
                                    // cardLoaded stays false during these retries, so the progress
                                    // UI stays up until a card is accepted.
                                    retryCount++;
                                } else {
                                    fillForm(card);
                                    String educationCode = card.getDegreeCode();
                                    String jobCode = card.getProfessionCode();
                                    String tradeCode = card.getTradeCode();
                                    String propertyCode = card.getValueHouse();
                                    String minorityCode = card.getNationId();

                                    // If the dictionary is already loaded the codes are applied
                                    // now; otherwise they wait for the dictionary branch.
                                    if (optionMap != null && optionMap.size() != 0) {
                                        applyDictValues(educationCode, jobCode, tradeCode, propertyCode, minorityCode);
                                    } else {
                                        pendingEducationCode = educationCode;
                                        pendingJobCode = jobCode;
                                        pendingTradeCode = tradeCode;
                                        pendingPropertyCode = propertyCode;
                                        pendingMinorityCode = minorityCode;
                                    }
                                    fare = card.getFare();
                                    // The fare row is shown only for a non-empty fare.
                                    if (!TextUtils.isEmpty(card.getFare())) {
                                        findViewById(R.id.ll_fare).setVisibility(View.VISIBLE);
                                        ((TextView) findViewById(R.id.et_fare)).setText(card.getFare());
                                        findViewById(R.id.line_fare).setVisibility(View.VISIBLE);
                                    }
                                    cardLoaded = true;
                                }
                            }
                            if (dictLoaded && cardLoaded) {
                                dismissProgressDialog();
                            }
                            break;
                        // A Boolean reply picks the next page: true opens PersonalTaxActi and
                        // false goes to the default next page. Any other reply only closes the
                        // progress dialog.
                        case 22786:
                            dismissProgressDialog();
                            if (null != obj && obj instanceof Boolean) {
                                boolean replaceOldCard = (Boolean) obj;
                                if (replaceOldCard) {
                                    goTo(PersonalTaxActi.class);
                                } else {
                                    goPopNextCls();
                                }
                            }
                            break;
                        // Status reply. 0 or 3 continues the flow, 4 stops polling with an error
                        // toast, and any other value schedules another poll. The cast expects the
                        // reply to be an Integer.
                        case 2307:
                            int status = (Integer) obj;
                            if (status == 0 || status == 3) {
                                goToNextStep();
                            } else if (status == 4) {
                                statusPollCount = 0;
                                toast(R.string.police_status_error);
                                dismissProgressDialog();
                            } else {
                                retryStatusQuery();
                            }
                            break;
                        // Shows a dialog that cannot be cancelled. Its OK button clears the stack
                        // back to UploadImgActivity, reopens that page and closes this one.
                        case 24833:
                            dismissProgressDialog();
                            ConfirmDialog dialog = new ConfirmDialog(that, true);
                            dialog.setContentText(getString(R.string.id_card_same_content));
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityStack.getInstance().popTo(UploadImgActivity.class.getName());
                                    goTo(UploadImgActivity.class);
                                    finish();
                                }
                            });
                            dialog.show();
                            break;
                        // Under asynchronous checking this reply starts status polling; otherwise
                        // the flow continues at once.
                        case 3585:
                            if (DeviceUtil.isAsyncCheck(that)) {
                                retryStatusQuery();
                            } else {
                                goToNextStep();
                            }
                            break;
                    }
                }
            };
        }
        return taskCallback;
    }

    private void goToNextStep() {
        // Saves the confirmed name and ID number and clears the load flags. It then takes the
        // first route that matches: video page, the router's next page, a card check outside edit
        // mode, or the default next page.
        dismissProgressDialog();
        resetFlags();
        String idName = nameEdit.getText().toString();
        String idNum = idNumEdit.getText().toString();
        AccountPrefs.saveName(that, idName);
        AccountPrefs.saveIdNum(that, idNum);
        if (AppPaths.needVideo(that)) {
            goTo(VideoBeforeActi.class);
        } else if (PageRouter.getInstance().isEnabled() && null != PageRouter.getInstance().getNextPage(that, getClass())) {
            goTo(PageRouter.getInstance().getNextPage(that, getClass()));
        } else if (!AppManager.getInstance().isEditMode() && DeviceUtil.needCardCheck(that)) {
            requestCardCheck();
        } else {
            goPopNextCls();
        }
    }

    private void requestCardCheck() { //查询证件是否合法
        showProgressDialog(R.string.loading);
        int taskId = dataManager.queryCardCheck(getTaskCallback());
        addTaskId(taskId);
    }

    // 每3秒查询一次证件状态，最多5次
    private void retryStatusQuery() {
        // Gives up after 5 fired polls. Because the counter rises only when a poll runs, the sixth
        // call lands here, shows the error and resets the counter for a later attempt.
        if (statusPollCount >= 5) {
            dismissProgressDialog();
            toast(R.string.police_status_error);
            statusPollCount = 0;
        } else {
            // The counter is incremented only when the delayed query actually runs, 3000 ms later.
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int taskId = dataManager.queryCardStatus(getTaskCallback());
                    addTaskId(taskId);
                    statusPollCount++;
                }
            }, 3000);
        }
    }

    private void resetFlags() {
        // Cleared before leaving the page, so a later load waits for both replies again and gets a
        // fresh OCR retry budget.
        dictLoaded = false;
        cardLoaded = false;
        retryCount = 0;
    }

    @Override
    public void onBackPressedAction() {
        // While hideKeyBoard returns true, a back press only closes the keyboard; goBack runs when
        // it returns false.
        if (!hideKeyBoard()) {
            goBack();
        }
    }

    @Override
    protected void clickLeftLayout() {
        if (!hideKeyBoard()) {
            goBack();
        }
    }

    private void goBack() {
        // In edit mode the user is asked through the main-page dialog. Otherwise the page returns
        // to the router's previous page, or else to UploadImgActivity, starting that page only if
        // it is not already in the stack, and then finishes.
        onEventWithQsName("g_click_wszl_btn_back");
        if (AppManager.getInstance().isEditMode()) {
            showGoMainPageDialog();
        } else {
            ActivityStack stack = ActivityStack.getInstance();
            PageRouter router = PageRouter.getInstance();
            if (router.isEnabled()) {
                Class clazz = router.getPrevPage(that, getClass());
                if (null != clazz) {
                    if (!stack.contains(clazz.getName())) {
                        goTo(clazz);
                    }
                    finish();
                    return;
                }
            }
            if (!stack.contains(UploadImgActivity.class.getName())) {
                goTo(UploadImgActivity.createIntent(that, true));
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Each picker view opens the dialog for its optionMap key, the same keys that applyOption
        // maps to views.
        if (R.id.btn_next_step == id) {
            submitForm();
            onEventWithQsName("g_click_wszl_btn_next");
        } else if (R.id.tv_job == id) {
            showOptionDialog(1);
        } else if (R.id.tv_education == id) {
            showOptionDialog(0);
        } else if (R.id.tv_trade == id) {
            showOptionDialog(2);
        } else if (R.id.tv_minority == id) {
            showOptionDialog(4);
        } else if (R.id.tv_start_date == id) {
            showDatePicker(false);
        } else if (R.id.tv_end_date == id) {
            showDatePicker(true);
        } else if (R.id.tv_property == id) {
            showOptionDialog(3);
        }
    }

    private void submitForm() {
        // After validation, needMinority uses the short confirmation dialog; otherwise Qs decides
        // between the detailed review dialog and a direct upload. Each upload path first checks
        // isProgressIng, so a second tap does not start another upload while progress is shown.
        if (validateInput()) {
            hideKeyBoard();
            IDCard card = collectCard();
            if (DeviceUtil.needMinority(that)) {
                confirmThenSubmit(card); //确认
            } else {
                Qs qs = DeviceUtil.getQs(that);
                if (qs.needConfirmInfo()) {
                    showConfirmDialog(card);
                } else {
                    if (!isProgressIng()) {
                        submitCard(card);
                    }
                }
            }
        }
    }

    private void confirmThenSubmit(final IDCard card) {
        // Text-only confirmation; the upload starts from its OK button.
        ConfirmDialog dialog = new ConfirmDialog(that, true);
        dialog.setContentRes(R.string.info_confirm_dialog_content);
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProgressIng()) {
                    submitCard(card);
                }
            }
        });
        dialog.show();
    }

    private void showConfirmDialog(final IDCard card) {
        // Review dialog showing the collected card. The negative button has no listener of its
        // own, so choosing it starts no upload.
        ConfirmDialog dialog = new ConfirmDialog(that, false);
        dialog.setTitle(R.string.info_confirm);
        dialog.setContent(buildConfirmView(card));
        dialog.setNegativeButton(R.string.back_modify, null);
        dialog.setPositiveButton(R.string.confirm_submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProgressIng()) {
                    submitCard(card);
                    onEventWithQsName("kh_btn_identity_confirm_next");
                }
            }
        });
        dialog.show();
    }

    private View buildConfirmView(IDCard card) {
        // Job and education are taken from the views' display text, because the card holds only
        // their codes.
        View view = LayoutInflater.from(that).inflate(R.layout.layout_confirm_info, null);
        TextView tvLabelName = (TextView) view.findViewById(R.id.tv_label_name);
        TextView tvLabelIdNo = (TextView) view.findViewById(R.id.tv_label_idNo);
        TextView tvLabelTime = (TextView) view.findViewById(R.id.tv_label_time);
        TextView tvLabelIdFrom = (TextView) view.findViewById(R.id.tv_label_id_from);
        TextView tvLabelAddress = (TextView) view.findViewById(R.id.tv_label_address);
        TextView tvLabelJob = (TextView) view.findViewById(R.id.tv_label_job);
        TextView tvLabelEducation = (TextView) view.findViewById(R.id.tv_label_education);

        tvLabelName.setText(card.getClientName());
        tvLabelIdNo.setText(card.getIdNo());
        tvLabelTime.setText(card.getStartEndTime());
        tvLabelIdFrom.setText(card.getIssuedDepart());
        tvLabelAddress.setText(card.getIdAddress());
        tvLabelJob.setText(jobView.getText());
        tvLabelEducation.setText(educationView.getText());
        return view;
    }

    private boolean validateInput() {
        // Runs the checks in a fixed order: name, ID number, start date, date range, issuing
        // authority, address, contact address, post code, education, trade, job, other job,
        // minority, income, property. Once one fails, no later checker runs.
        boolean valid = true;
        String dateFrom = readText(startDateView);
        String dateTo = readText(endDateView);
        if (!new EmptyChecker(that, R.string.info_confirm_error_no_name).check(readText(nameEdit))) {
            valid = false;
        } else if (!new IdNumChecker(that).check(readText(idNumEdit))
                || !new StartDateChecker(that).check(dateFrom)
                || !new DateRangeChecker(that).check(dateFrom, dateTo)
                || !new IdFromChecker(that).check(readText(idFromEdit))
                || !new AddressChecker(that).check(readText(idFromAddrEdit))) {
            // || short-circuits, so for example a bad ID number skips the date, issuing-authority
            // and address checkers.
            valid = false;
        }
        if (valid) {
            // isShown also requires every ancestor to be visible, so optional rows hidden in
            // bindViews are skipped.
            if (contactAddrLayout.isShown()) {
                if (!new ContactAddrChecker(that).check(readText(contactAddrEdit))) {
                    valid = false;
                }
            }
            if (valid && postCodeLayout.isShown()) {
                if (!new PostCodeChecker(that).check(readText(postCodeEdit))) {
                    valid = false;
                }
            }
        }
        // Trade is checked only after education passes, because the else-if is not taken once
        // education fails.
        if (valid && !new EmptyChecker(that, R.string.info_confirm_error_no_education).check(readText(educationView))) {
            valid = false;
        } else if (valid && tradeLayout.isShown()) {
            if (!new EmptyChecker(that, R.string.info_confirm_error_no_trade).check(readText(tradeView))) {
                valid = false;
            }
        }
        if (valid) {
            if (!new EmptyChecker(that, R.string.info_confirm_error_no_job).check(readText(jobView))) {
                valid = false;
            }
        }
        // The free-text job is required only while jobLayout is visible, which happens after job
        // code 99 is chosen with assets needed.
        if (valid && jobLayout.isShown()) {
            if (!new EmptyChecker(that, R.string.info_confirm_error_no_other_job).check(readText(jobEdit))) {
                valid = false;
            }
        }
        if (valid && minorityLayout.isShown()) {
            if (!new EmptyChecker(that, R.string.info_confirm_error_no_minority).check(readText(minorityView))) {
                valid = false;
            }
        }

        if (valid && assetsLayout.isShown()) {
            if (!new EmptyChecker(that, R.string.info_confirm_error_no_income).check(readText(incomeEdit))) {
                valid = false;
            }
        }
        if (valid && propertyLayout.isShown()) {
            if (!new EmptyChecker(that, R.string.info_confirm_error_no_property).check(readText(propertyView))) {
                valid = false;
            }
        }
        return valid;
    }

    private String readText(TextView view) {
        // Trimmed so that input made only of spaces counts as empty for the checkers.
        return view.getText().toString().trim();
    }

    private IDCard collectCard() {
        // 基本
        String idName = nameEdit.getText().toString().trim();
        String idNum = idNumEdit.getText().toString().trim();
        String startDate = startDateView.getText().toString().trim();
        String endDate = endDateView.getText().toString().trim();
        String idFrom = idFromEdit.getText().toString().trim();
        String idFromAddr = idFromAddrEdit.getText().toString().trim();

        String postCode = postCodeEdit.getText().toString().trim();
        String referrer = referrerEdit.getText().toString().trim();
        String job = jobEdit.getText().toString().trim();
        String income = incomeEdit.getText().toString().trim();

        String contactAddress = contactAddrEdit.getText().toString().trim();
        String minority = minorityView.getText().toString();
        IDCard card = new IDCard();
        card.setClientName(idName);
        card.setIdNo(idNum);
        card.setIdBegindate(startDate);
        card.setIdEnddate(endDate);
        card.setIssuedDepart(idFrom);
        card.setIdAddress(idFromAddr);

        // With needMinority the nation id is the name's index in minorityList, so the third name
        // gives 2; otherwise it is the shown name. The nation code comes from the tag applyOption
        // stored.
        if (minorityView.isShown()) {
            if (!TextUtils.isEmpty(minority)) {
                if (DeviceUtil.needMinority(that)) {
                    card.setNationId(minorityList.indexOf(minority) + "");
                } else {
                    card.setNationId(minority);
                }
                card.setNationCode(String.valueOf(minorityView.getTag()));
            }
        }

        // Post code and contact address are sent only when their rows are visible.
        if (postCodeLayout.getVisibility() == View.VISIBLE) {
            if (postCode != null) {
                card.setPostCode(postCode);
            }
        }
        if (contactAddrLayout.getVisibility() == View.VISIBLE) {
            if (contactAddress != null) {
                card.setContactAddr(contactAddress);
            }
        }

        card.setDegreeCode(educationCode);
        card.setProfessionCode(jobCode);
        card.setTradeCode(tradeCode);
        card.setReferrerNo(referrer);
        // Free-text job is sent only while its row is visible, so an entry left over after
        // switching away from code 99 is dropped.
        if (jobLayout.getVisibility() == View.VISIBLE) {
            card.setProfessionOther(job);
        }
        card.setYearRevenue(income);
        card.setValueHouse(propertyCode);
        card.setFare(fare);
        return card;
    }

    private void showOptionDialog(final int type) {
        // Does nothing until the dictionary holds the requested key. Names are listed in
        // dictionary order, so the chosen position indexes straight into the same list in
        // applyOption.
        if (optionMap == null || optionMap.indexOfKey(type) < 0) {
            return;
        }
        List<DictItem> itemList = optionMap.get(type);
        if (null == itemList) return;
        List<String> options = new ArrayList<>();
        for (DictItem item : itemList) {
            options.add(item.getName());
        }
        ListPickerDialog dialog = new ListPickerDialog(that);
        dialog.showItems(options);
        dialog.setItemSelectedListener(new ListPickerDialog.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int position) {
                applyOption(type, position);
            }
        });
        dialog.show();
    }

    private void showDatePicker(boolean isEnd) {
        // Opens the picker at the field's current yyyyMMdd date; for example 20180315 gives year
        // 2018, zero-based month 2 and day 15. Any other text, such as 长期, falls back to 1 January
        // 2000.
        int month = 0;
        int year = 2000;
        int day = 1;
        String date;
        if (isEnd) {
            date = endDateView.getText().toString();
        } else {
            date = startDateView.getText().toString();
        }
        if (date != null && date.length() == 8 && TextUtils.isDigitsOnly(date)) {
            year = Integer.parseInt(date.substring(0, 4));
            month = Integer.parseInt(date.substring(4, 6)) - 1;
            day = Integer.parseInt(date.substring(6, 8));
        }

        DatePickerDialog dialog = new DatePickerDialog(that, null, year, month, day);
        DatePickerClickListener clickListener = new DatePickerClickListener();
        clickListener.isEndDate = isEnd;
        // Only the end-date dialog gets the neutral button that sets 长期.
        if (isEnd) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.long_time), clickListener);
        }
        // The positive button carries the cancel label and the negative one the complete label.
        // DatePickerClickListener writes a date only for BUTTON_NEGATIVE, and BUTTON_POSITIVE
        // matches no case in its switch.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), clickListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.complete), clickListener);
        dialog.show();
    }

    /**
     * One listener per dialog; isEndDate decides which view receives the picked date.
     */
    class DatePickerClickListener implements DialogInterface.OnClickListener {
        boolean isEndDate;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // The neutral button exists only on the end-date dialog, so it always writes the
                // end view.
                case DialogInterface.BUTTON_NEUTRAL:
                    endDateView.setText("长期");
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    DatePickerDialog picker = (DatePickerDialog) dialog;
                    DatePicker datePicker = picker.getPickerView();
                    datePicker.clearFocus();
                    // DatePicker months are zero-based, hence the +1; for example year 2018, month
                    // 2, day 5 becomes 20180305.
                    String date = datePicker.getYear()
                            + twoDigitFormat.format(datePicker.getMonth() + 1)
                            + twoDigitFormat.format(datePicker.getDayOfMonth());
                    if (isEndDate) {
                        endDateView.setText(date);
                    } else {
                        startDateView.setText(date);
                    }
                    break;
            }
        }
    }

    /**
     * 查找选项的序号
     *
     * @param type Type
     * @param code code
     */
    private int findOptionIndex(int type, String code) {
        // Linear scan that returns the first item whose code matches. It returns -1 when the map,
        // key or list is missing or empty. Callers pass non-empty codes, since code.equals needs a
        // non-null code.
        if (optionMap != null) {
            List<DictItem> items = optionMap.get(type);
            if (null != items) {
                int size = items.size();
                if (0 != size) {
                    for (int i = 0; i < size; i++) {
                        if (code.equals(items.get(i).getCode())) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 选中选项
     *
     * @param type Type
     */
    private void applyOption(int type, int position) {
        // Expects a position inside the list for this key. Minority and property values are
        // applied only while their views are visible, so a selection made while they are hidden is
        // dropped.
        List<DictItem> items = optionMap.get(type);
        if (null != items) {
            DictItem item = items.get(position);
            if (null != item) {
                String code = item.getCode();
                String value = item.getName();
                switch (type) {
                    case 0:
                        educationView.setText(value);
                        educationCode = code;
                        break;
                    case 1:
                        jobView.setText(value);
                        jobCode = code;
                        // Job code 99 reveals the free-text job row when assets are needed; any
                        // other choice hides it again.
                        if (DeviceUtil.needAssets(that) && "99".equals(jobCode)) {
                            jobLayout.setVisibility(View.VISIBLE);
                        } else {
                            jobLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        tradeView.setText(value);
                        tradeCode = code;
                        break;
                    case 4:
                        if (minorityView.isShown()) {
                            minorityView.setText(value);
                            // The code goes into the tag because no field holds it; collectCard
                            // reads it back as the nation code.
                            minorityView.setTag(code);
                        }
                        break;
                    case 3:
                        if (assetsLayout.getVisibility() == View.VISIBLE) {
                            propertyView.setText(value);
                            propertyCode = code;
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void clickReload() {
        // Shows the loading pager and starts the dictionary and card requests together; their
        // replies may arrive in either order.
        showLoadingPager(R.string.loading_info);
        requestDictionary();
        requestInfo();
    }

    private void requestInfo() {
        // The card branch of the task callback also calls this to retry cards that have not passed
        // OCR.
        int taskId = dataManager.requestIdCardInfo(getTaskCallback());
        addTaskId(taskId);
    }

    private void requestDictionary() {
        dictRequestId = dataManager.requestIdCardDict(getTaskCallback());
        addTaskId(dictRequestId);
    }

    private void submitCard(IDCard card) {
        // Stores the name locally before the upload starts, whatever the upload's result.
        AppPaths.saveIdName(that, card.getClientName());
        showProgressDialog(getString(R.string.uploading_userinfo));
        dataManager.uploadIdCard(card, getTaskCallback());
    }


    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.log("IdentityConfirmActi", v.getId() + " onTouch " + event.getAction());
            // Only ACTION_UP hides the keyboard, so it happens once per tap.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideKeyBoard();
            }
            return false;
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Android passes a null event when the IME action button fires, so only a real Enter
            // key press moves focus here.
            int keyCode = event != null ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;
            Logger.log("IdentityConfirmActi", "onEditorAction " + keyCode);
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (v == nameEdit) {
                    idNumEdit.requestFocus();
                    return true;
                } else if (v == idFromEdit) {
                    idFromAddrEdit.requestFocus();
                    return true;
                } else if (v == idFromAddrEdit) {
                    return true;
                }
            }

            return false;
        }
    };

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Logger.log("IdentityConfirmActi", "onFocusChange " + v.getId() + " hasFocus " + hasFocus);
            // The ID field uses the custom keyboard and hides it when focus leaves. Every other
            // field hides the keyboard when it gains focus.
            if (v.getId() == R.id.et_id_num) {
                if (!hasFocus) {
                    hideKeyBoard();
                }
            } else {
                if (hasFocus) {
                    hideKeyBoard();
                }
            }
        }
    };
}
