/*
 * Collects a customer's tax-residency declaration during account opening and submits it, then
 * moves on to the next opening step. initView picks one of two layouts, reads the intent extras,
 * wires the views in findViews and then asks the server for saved revenue data, which
 * fillRevenueInfo writes back into the form. Radio-group changes in onCheckedChanged show or hide
 * sections, and updateSubmitState gates the submit button. On submit, onSubmit either diverts to a
 * notice dialog or has buildTaxInfo validate only the visible fields into a PersonalTaxInfo. It
 * then posts that object, and the shared callback calls goNextStep, which picks the next page by
 * flag precedence.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.IdentityConfirmActi;
import com.evtanix.plat.kaihu.activity.UploadHeadActi;
import com.evtanix.plat.kaihu.activity.VideoBeforeActi;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.adapter.TaxCityAdapter;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.component.identity.IdentityData;
import com.evtanix.plat.kaihu.account.CertNoProvider;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.manager.PageRouter;
import com.evtanix.plat.kaihu.manager.record.ActivityRecord;
import com.evtanix.plat.kaihu.model.RevenueInfo;
import com.evtanix.plat.kaihu.util.AppExitManager;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.ListPickerDialog;
import com.evtanix.plat.kaihu.view.CheckBoxClickableSpan;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.DatePickerDialog2;
import com.evtanix.plat.kaihu.view.ExpandListView;
import com.evtanix.plat.kaihu.view.NestRadioGroup;
import com.evtanix.plat.kaihu.net.AccountRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 个人税收信息补充页面
 */
public class PersonalTaxActi extends BaseActivity implements NestRadioGroup.OnCheckedChangeListener {
    private static final String TAG = "PersonalTaxActi";

    /**
     * Agreement checkbox; submission needs it checked, both in updateSubmitState and in the
     * right-layout submit path.
     */
    private CheckBoxClickableSpan span;
    private NestRadioGroup proveGroup;
    private ExpandListView cityListView;
    private EditText addressEdit, surnameEdit, givenNameEdit, nativePlaceEdit;
    private TextView birthdayView;
    private NestRadioGroup residentTypeGroup;
    private LockableButton submitButton;
    private NestRadioGroup noProofGroup;
    private EditText noProofCityEdit;
    private View noProofContainer;
    private LinearLayout detailLayout, certificateLayout, optionLayoutOne, optionLayoutTwo, optionLayoutThree,
            countryLayout;
    private EditText reasonEdit;
    /**
     * Shows the chosen country's display text, while its tag holds the whole IdentityData.Data so
     * buildTaxInfo can read the key.
     */
    TextView countryView;


    /**
     * Created on first use by getCallback and then reused, so the tax submit and the open-account
     * request share one success handler that runs goNextStep.
     */
    private AccountRequest accountRequest;
    /**
     * Pads month and day to two digits, so 3 becomes "03".
     */
    private DecimalFormat twoDigitFormat = new DecimalFormat("00");
    /**
     * Starts as the "revenue_status" extra and may be replaced by the server value in
     * fillRevenueInfo. A leading '0' makes needsProofOption true.
     */
    private String revenueStatus;
    // 从上一页传入的可选国家列表
    List<IdentityData.Data> countries = null;

    /**
     * The country list travels as a JSON string. When countrySelect is null the extra is left out,
     * so initView keeps countries null and the city adapter is built with its flag set to false.
     */
    public static Intent createIntent(Context context, String revenueStatus, String countrySelect){
        Intent intent = new Intent(context, PersonalTaxActi.class);
        intent.putExtra("revenue_status", revenueStatus);
        if(countrySelect != null){
            intent.putExtra("country_select", countrySelect);
        }
        return intent;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Resizes the window for the keyboard and keeps the keyboard hidden on entry, so the long
        // form stays scrollable above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The layout must be set before findViews, because every findViewById there resolves
        // against the chosen layout.
        if (AccountManager.isNewTaxLayout(that)) {
            setContentView(R.layout.khstep_personal_new_tax_activity);
        } else {
            setContentView(R.layout.khstep_personal_tax_activity);
        }

        setMidText(getString(R.string.personal_tax_info_title));

        revenueStatus = getIntent().getStringExtra("revenue_status");

        // Countries are parsed before findViews because the TaxCityAdapter built there takes
        // countries != null as a constructor argument.
        String countryStr = getIntent().getStringExtra("country_select");
        if(countryStr != null){
             countries = new Gson().fromJson(countryStr, new TypeToken<List<IdentityData.Data>>(){}.getType());
        }

        onEventWithQsName("g_page_shsh");

        findViews();

        // Runs after findViews, because fillRevenueInfo writes into addressEdit and birthdayView.
        loadRevenueInfo();
    }

    /**
     * Shows the loading pager until the request succeeds; a result that is not a RevenueInfo just
     * hides it and leaves the form unchanged.
     */
    private void loadRevenueInfo() {
        showLoadingPager(R.string.loading);
        String id = AccountManager2.getInstance(that).queryRevenueInfo(new AccountRequest(that) {
            @Override
            public void onSuccess(int requestId, Object data) {
                hideLoadingPager();
                if (data instanceof RevenueInfo) {
                    fillRevenueInfo((RevenueInfo) data);
                }
            }
        });
        // The request id is registered with addTaskId, as every request in this class is.
        addTaskId(id);
    }


    /**
     * 绑定控件
     */
    private void findViews() {
        span = (CheckBoxClickableSpan) findViewById(R.id.span);
        // Ticking or unticking the agreement rechecks whether submit can be released.
        span.setOnCheckedChangeListener(new CheckBoxClickableSpan.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBoxClickableSpan view, boolean isChecked) {
                updateSubmitState();
            }
        });

        proveGroup = (NestRadioGroup) findViewById(R.id.prove_source_group_one);
        cityListView = (ExpandListView) findViewById(R.id.city_list);
        certificateLayout = (LinearLayout) findViewById(R.id.layout_certificate);
        detailLayout = (LinearLayout) findViewById(R.id.layout_detail);
        nativePlaceEdit = (EditText) findViewById(R.id.edit_native_place);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        birthdayView = (TextView) findViewById(R.id.text_birthday);
        birthdayView.setOnClickListener(this);
        optionLayoutOne = (LinearLayout) findViewById(R.id.option_one);
        optionLayoutTwo = (LinearLayout) findViewById(R.id.option_two);
        optionLayoutThree = (LinearLayout) findViewById(R.id.option_three);
        surnameEdit = (EditText) findViewById(R.id.et_khstep_personal_tax_surname);
        givenNameEdit = (EditText) findViewById(R.id.et_khstep_personal_tax_given_name);
        residentTypeGroup = (NestRadioGroup) findViewById(R.id.rg_resident_type_group);
        submitButton = (LockableButton) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        // In the old layout the button starts locked and is released only by updateSubmitState.
        // The new layout leaves it enabled, and onSubmit and buildTaxInfo do the checking.
        if (!AccountManager.isNewTaxLayout(that)) {
            submitButton.lock();
        }

        noProofGroup = (NestRadioGroup) findViewById(R.id.no_prove_group);
        noProofCityEdit = (EditText) findViewById(R.id.edit_no_prove_city);
        noProofContainer = findViewById(R.id.container_no_prove_city);
        countryLayout = (LinearLayout) findViewById(R.id.layout_reason_to_choose_country);
        countryView = (TextView) findViewById(R.id.country_code);
        reasonEdit = (EditText) findViewById(R.id.reason_edit);
        countryView.setOnClickListener(this);
        // The resident-type listener is attached before the default check further down, so that
        // selection can pass through onCheckedChanged like a user tap.
        residentTypeGroup.setOnCheckedChangeListener(this);
        proveGroup.setOnCheckedChangeListener(this);
        noProofGroup.setOnCheckedChangeListener(this);

        TaxCityAdapter adapter = new TaxCityAdapter(new ArrayList<>(), that, cityListView, countries != null);
        cityListView.setAdapter(adapter);
        // Edits to the city rows also recheck the submit state.
        adapter.setOnItemChangeListener(new TaxCityAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange() {
                updateSubmitState();
            }
        });

        // 默认选中一个居民身份选项
        if(!AccountManager.isNewTaxLayout(that)){
            // This default uses the intent's revenueStatus, because the server value only arrives
            // later through loadRevenueInfo.
            if(needsProofOption()){
                residentTypeGroup.check(R.id.r_btn_other);
            }
        }

        if (AccountManager.needsTaxNotice(that)) {
            span.append("\n根据国家《非居民金融账户涉税信息尽职调查管理办法》投资者新开户时需对税收居民身份进行声明");
        }

        if(AccountManager.showsEduTips(that)){
            findViewById(R.id.tips_content).setVisibility(View.VISIBLE);
            findViewById(R.id.title_edu).setVisibility(View.VISIBLE);
        }

        if(AccountManager.hasContractEntry(that) || AccountManager.hidesTaxOptions(that)){
            findViewById(R.id.layout_option_root).setVisibility(View.GONE);
        }

        // In the certificate-number layout the name rows are hidden and the native-place row is
        // reused as a certificate-number field. Because surnameEdit and givenNameEdit are then not
        // shown, buildTaxInfo skips their checks.
        if(AccountManager.isCertNoTaxId(that)){
            findViewById(R.id.layout_first_name).setVisibility(View.GONE);
            findViewById(R.id.layout_surname).setVisibility(View.GONE);
            findViewById(R.id.separator_line).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_native_place).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_native_place_hint)).setText(R.string.personal_tax_info_certificate_number);
            ((EditText) findViewById(R.id.edit_native_place)).setHint(R.string.personal_tax_info_your_certificate_number);
            ((TextView) findViewById(R.id.certificate_number)).setText(CertNoProvider.getCertNo(that));
        }

        // With a contract entry the right slot shows a chat icon instead of text, and
        // clickRightLayout opens the contract dialog. Otherwise setRightClickType(3) is applied.
        if(AccountManager.hasContractEntry(that)){
            rightLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);
            ImageView iv = (ImageView) findViewById(R.id.right_textView);
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.ic_chat);
        }else{
            setRightClickType(3);
        }

        if(AccountManager.needsSubmitConfirm(that)){
            // The declaration title and URL come from intent extras. The clickable link is added
            // only when a title exists, and a click with an empty URL does nothing.
            String declareTitle = getIntent().getStringExtra("declare_title");
            final String declareUrl = getIntent().getStringExtra("declare_url");
            if(!TextUtils.isEmpty(declareTitle)){
                span.append("\n");
                span.appendClickable(declareTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(declareUrl)) {
                            goToWebViewPagerIntent(declareUrl);
                        }
                    }
                });
            }
        }

        if(AccountManager.isNewTaxLayout(that)){
            // Puts the stored name in front of the existing reminder text, e.g. "姓名：X\n" followed
            // by the original reminder.
            String name = CertNoProvider.getName(that);
            if(!TextUtils.isEmpty(name)){
                TextView reminder = (TextView) findViewById(R.id.reminder);
                reminder.setText("姓名：" + name + "\n" + reminder.getText());
            }
        }
    }

    /**
     * True when any of the listed AccountManager flags is set, or when revenueStatus is non-empty
     * and starts with '0'. When true, onSubmit turns the non-resident and US choices into a notice
     * dialog instead of a submission, and findViews preselects the "other" option in the old
     * layout.
     */
    private boolean needsProofOption(){
        return AccountManager.checksResidentType(that) || AccountManager.hidesTaxOptions(that) || AccountManager.checksResidentStatus(that)
                || AccountManager.needsTaxNotice(that) || AccountManager.checksTaxResident(that) || AccountManager.checksResidentIdentity(that)
                || AccountManager.isNewTaxLayout(that) || AccountManager.checksNonResident(that) || AccountManager.checksTaxIdentity(that)
                || (!TextUtils.isEmpty(revenueStatus) && '0' == revenueStatus.charAt(0));
    }

    /**
     * Opens at today's date and passes a null date-set listener, so the dialog's own button
     * listener alone decides whether the date is written back.
     */
    private void showDatePicker() {
        Calendar date = Calendar.getInstance();

        AlertDialog alertDialog = new DatePickerDialog2(that,
                null, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        // One listener instance serves both buttons and tells them apart by the which argument.
        DatePickListener listener = new DatePickListener();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.date_picker_positive),
                listener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.date_picker_negative),
                listener);
        alertDialog.show();
    }

    private class DatePickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                // clearFocus makes the picker commit a value the user may still be typing before
                // it is read.
                DatePicker datePicker = ((DatePickerDialog2) dialog).getDatePicker();
                datePicker.clearFocus();

                // DatePicker months are zero-based, hence the +1. For example year 1990, month 2
                // and day 5 become "1990-03-05".
                String date = datePicker.getYear() + "-"
                        + twoDigitFormat.format(datePicker.getMonth() + 1) + "-"
                        + twoDigitFormat.format(datePicker.getDayOfMonth());

                birthdayView.setText(date);

            }
        }
    }


    @Override
    protected void clickRightLayout() {
        // Three exclusive branches: the contract notice, a submit that is allowed only when the
        // agreement is checked, or the base class behaviour.
        if(AccountManager.hasContractEntry(that)){
            ConfirmDialog dialog = new ConfirmDialog(that, true);
            dialog.setMessage(R.string.contract_content);
            dialog.show();
        }else if(AccountManager.hasRightSubmit(that)){
            if (span.isChecked()) {
                onSubmit();
            } else {
                toast("请阅读并签署协议!");
            }
        }else{
            super.clickRightLayout();
        }
    }

    @Override
    public void clickBack() {
        // Back is ignored while a progress dialog is running. Otherwise the page returns to
        // IdentityConfirmActi, starting it only when it is not already in ActivityMgr's records,
        // so no duplicate is stacked.
        if (!isProgressIng()) {
            onEventWithQsName("g_click_shsh_btn_back");
            hideSoftInputFromWindow();

            if (!ActivityMgr.getInstance().existActi(IdentityConfirmActi.class.getName())) {
                goTo(IdentityConfirmActi.class);
            }

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for the shared base-class views, then this page handles its own
        // ids.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.submit_button) {
            //提交
            onSubmit();

        } else if (id == R.id.text_birthday) {
            showDatePicker();

        } else if(id == R.id.country_code){
            //点击选择国家
            showCountryPicker(new ListPickerDialog.OnIndexSelectedListener() {
                    @Override
                    public void onIndexSelected(int position) {
                        IdentityData.Data data = countries.get(position);
                        countryView.setText(data.getText());
                        // The tag keeps the whole entry, so buildTaxInfo can send its key while
                        // the view shows its text.
                        countryView.setTag(data);
                        updateSubmitState();
                    }
            });
        }
    }

    /**
     * 提交税收信息
     */
    final void submitTaxInfo(PersonalTaxInfo info) {
        // The progress dialog opened here also makes clickBack ignore back presses until the
        // request finishes. On success getCallback moves on through goNextStep.
        showProgressDialog(R.string.loading);
        String id = AccountManager2.getInstance(that).submitPersonalTax(getCallback(), info);
        addTaskId(id);
    }


    /**
     * Accepts 8 to 20 characters drawn from CJK ideographs in the range U+4E00 to U+9FA5, ASCII
     * digits and letters, full- and half-width brackets, the enumeration comma, the hyphen and the
     * em dash. For example "北京市朝阳区建国路88号" has 12 allowed characters and matches; a space or a
     * 7-character string fails. A null value returns false.
     */
    private boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }
        return address.matches("[\\u4e00-\\u9fa50-9a-zA-Z[（）、()\\-—]]{8,20}");
    }

    /**
     * The revenueStatus parameter is only substituted into the messages that take an argument; the
     * other branches use fixed strings.
     */
    private void showRevenueDialog(String revenueStatus) {

        ConfirmDialog dialog = new ConfirmDialog(that, AccountManager.hidesTaxOptions(that) || AccountManager.needsTaxNotice(that) || AccountManager.isDirectOpen(that));
        dialog.setCancelable(false);
        dialog.setTitleRes(R.string.reminder);
        // The message is picked by the first matching flag in this order: status notice, tax
        // notice, resident identity, direct open, new layout, tax identity, then a default.
        if(AccountManager.hasStatusNotice(that)){
            dialog.setMessage(getString(R.string.non_resident_tax_detail_status, revenueStatus));
        }else if (AccountManager.needsTaxNotice(that)) {
            dialog.setMessage(getString(R.string.non_resident_tax_detail_notice, revenueStatus));
        } else if (AccountManager.checksResidentIdentity(that)) {
            dialog.setMessage(R.string.non_resident_tax_detail_identity);
        } else if(AccountManager.isDirectOpen(that)){
            dialog.setMessage(R.string.non_resident_tax_detail_direct);
        } else if(AccountManager.isNewTaxLayout(that)){
            dialog.setMessage(R.string.non_resident_tax_detail_new);
        }else if(AccountManager.checksTaxIdentity(that)) {
            dialog.setMessage(R.string.non_resident_tax_detail_tax_identity);
        }else {
            dialog.setMessage(getString(R.string.non_resident_tax_detail, revenueStatus));
        }
        dialog.setAutoDismiss(true);
        // With hidden tax options the only button goes to video witnessing. The tax-notice and
        // direct-open cases only dismiss. Every other case offers Cancel, plus OK which returns to
        // identity confirmation.
        if (AccountManager.hidesTaxOptions(that)) {
            dialog.setLeftButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到视频见证
                    goTo(VideoBeforeActi.class);
                    finish();
                }
            });
        } else if (AccountManager.needsTaxNotice(that)) {
            dialog.setLeftButton(R.string.cancel, null);
        } else if (AccountManager.isDirectOpen(that)) {
            dialog.setLeftButton(R.string.confirm, null);
        } else {
            dialog.setLeftButton(R.string.cancel, null);
            dialog.setRightButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //返回到身份确认页
                    goTo(IdentityConfirmActi.class);
                    finish();
                }
            });
        }

        dialog.show();
    }

    /**
     * 显示确认对话框
     */
    final void showConfirmDialog(String message) {
        // Cancel only dismisses; OK continues with goNextStep without submitting anything.
        ConfirmDialog dialog = new ConfirmDialog(that, false);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(message);
        dialog.setAutoDismiss(true);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextStep();
            }
        });
        dialog.show();
    }

    private void showErrorDialog(String msg) {
        ConfirmDialog dialog = new ConfirmDialog(that, true);
        dialog.setMessage(msg);
        dialog.setAutoDismiss(true);
        dialog.setLeftButton(R.string.confirm, null);
        dialog.show();
    }

    /**
     * 跳转下一步
     */
    final void goNextStep() {
        // Looks up the page after this one when the router knows this page, otherwise the page
        // after IdentityConfirmActi.
        PageRouter router = PageRouter.getInstance(that);
        Class<? extends BaseActivity> clz = null;
        if (router.contains(PersonalTaxActi.class)) {
            clz = router.getNext(PersonalTaxActi.class);
        } else {
            clz = router.getNext(IdentityConfirmActi.class);
        }
        
        // The first matching branch wins: an open-account request when the right-submit flag is
        // set and the next page is UploadHeadActi, or when direct open is on; then the video page
        // on reentry; then the next page from ActivityRecord when that is enabled and has one; and
        // last the router's page. The request branches keep this page open and pass getCallback,
        // whose success runs this method again.
        if(AccountManager.hasRightSubmit(that) && clz == UploadHeadActi.class){
            //直接提交开户请求
            showProgressDialog(R.string.loading);
            addTaskId(AccountManager2.getInstance(that).requestOpenAccount(getCallback(), true));
            
        }else if(AccountManager.isDirectOpen(that)){
            //直接提交开户请求
            showProgressDialog(R.string.loading);
            addTaskId(AccountManager2.getInstance(that).requestOpenAccount(getCallback(), true));
            
        }else if(AppExitManager.getInstance().isReentry(this, IdentityConfirmActi.class)){
            goTo(VideoBeforeActi.class);
            finish();
            
        }else if(ActivityRecord.getInstance().isEnabled() && ActivityRecord.getInstance().getNext(that, PersonalTaxActi.class) != null){
            goTo(ActivityRecord.getInstance().getNext(that, PersonalTaxActi.class));
            finish();
            
        }else{
            goTo(clz);
            finish();
        }
    }

    /**
     * 提交按钮检测是否可以开放
     */
    final void updateSubmitState() {
        // The agreement and a resident type are always required. The prove and no-proof groups
        // only count while isShown() is true, which needs the view and all its ancestors to be
        // visible, so hidden sections never block the button.
        if (span.isChecked() && residentTypeGroup.getCheckedRadioButtonId() != -1
                && (!proveGroup.isShown() || proveGroup.getCheckedRadioButtonId() != -1)
                && (!noProofGroup.isShown() || noProofGroup.getCheckedRadioButtonId() != -1)) {
            submitButton.release();

        } else {
            submitButton.lock();
        }
    }

    /**
     * 构建税收信息，校验不通过时返回null
     */
    private PersonalTaxInfo buildTaxInfo() {
        // Every field starts as "", so a section that is hidden or unanswered is sent as an empty
        // string and not as null.
        String residentType = "";
        String addr = "";
        String birthday = "";
        String homePlace = "";
        String isProve = "";
        String dutyPaidCertificate = "";
        String noProofOption = "";
        String noProofCity = "";
        String noProofReason = "";
        String surName = "";
        String pName = "";
        // Each radio button's tag holds the value to send, so the tag of the checked button
        // becomes the submitted value.
        if (residentTypeGroup.isShown() && residentTypeGroup.getCheckedRadioButtonId() != -1) {
            residentType = (String) findViewById(residentTypeGroup.getCheckedRadioButtonId()).getTag();
        }
        // Checks run in order: surname, given name, address, birthday, native place. The first
        // failure shows an error dialog and returns null, and later fields are not checked.
        if(detailLayout.isShown()){
            addr = addressEdit.getText().toString();
            birthday = birthdayView.getText().toString();
            homePlace = nativePlaceEdit.getText().toString();
            if(surnameEdit.isShown()){
                surName = surnameEdit.getText().toString();
                if(TextUtils.isEmpty(surName)){
                    showErrorDialog(getString(R.string.personal_input_surname));
                    return null;
                }
            }
            if(givenNameEdit.isShown()){
                pName = givenNameEdit.getText().toString();
                if(TextUtils.isEmpty(pName)){
                    showErrorDialog(getString(R.string.personal_input_first_name));
                    return null;
                }
            }

            //判断地址
            if (addressEdit.isShown()) {
                if (TextUtils.isEmpty(addr)) {
                    showErrorDialog(getString(R.string.personal_input_address_reminder));
                    return null;

                } else if (!isValidAddress(addr)) {
                    showErrorDialog(getString(R.string.address_format_error_reminder));
                    return null;
                }
            }
            //判断生日
            if (birthdayView.isShown() && TextUtils.isEmpty(birthday)) {
                showErrorDialog(getString(R.string.select_your_birthday));
                return null;
            }
            //判断籍贯
            if (nativePlaceEdit.isShown()) {
                if (TextUtils.isEmpty(homePlace)) {
                    showErrorDialog(getString(R.string.native_place_input_reminder));
                    return null;

                } else if (!isValidAddress(homePlace)) {
                    showErrorDialog(getString(R.string.native_place_format_reminder));
                    return null;
                }
            }
        }
        // The proof details are only read when a proof answer is chosen in a visible group. When
        // both the no-proof text box and the country layout are shown, the reason typed in the
        // country layout overwrites noProofReason.
        if (proveGroup.isShown() && proveGroup.getCheckedRadioButtonId() != -1) {
            isProve = (String) findViewById(proveGroup.getCheckedRadioButtonId()).getTag();
            if (cityListView.isShown()) {
                //存放纳税国家或地区名称
                dutyPaidCertificate = getSelectedCities();
                if (TextUtils.isEmpty(dutyPaidCertificate)) {
                    showErrorDialog(getString(R.string.personal_tax_info_no_duty_paid_empty));
                    return null;
                }
            }

            if (noProofGroup.isShown() && noProofGroup.getCheckedRadioButtonId() != -1) {
                noProofOption = (String) findViewById(noProofGroup.getCheckedRadioButtonId()).getTag();
                if (noProofContainer.isShown()) {
                    noProofReason = noProofCityEdit.getText().toString();
                    if (TextUtils.isEmpty(noProofReason)) {
                        showErrorDialog(getString(R.string.error_tips_no_foreign_tax_city));
                        return null;
                    }
                }
            }
            if(countryLayout.isShown()){
                // The country key is read from the tag set in onClick. With no country chosen the
                // tag is not a Data, noProofCity stays "" and the next check fails.
                if(countryView.getTag() instanceof IdentityData.Data){
                    noProofCity = ((IdentityData.Data)countryView.getTag()).getKey();
                }
                noProofReason = reasonEdit.getText().toString();
                if(TextUtils.isEmpty(noProofCity)){
                    showErrorDialog("请选择国家");
                    return null;
                }

                if(TextUtils.isEmpty(noProofReason)){
                    showErrorDialog("请填写原因");
                    return null;
                }
            }
        }

        PersonalTaxInfo info = new PersonalTaxInfo();
        info.setResidentType(residentType);
        info.setAddr(addr);
        info.setBirthday(birthday);
        info.setHomeplace(homePlace);
        info.setIsProve(isProve);
        info.setDutyPaidCertificate(dutyPaidCertificate);
        info.setNoProofOption(noProofOption);
        info.setNoProofReason(noProofReason);
        info.setNoProofCity(noProofCity);
        info.setSurName(surName);
        info.setPName(pName);

        // This replaces any city list collected above with "中国:" followed by the certificate
        // number.
        if(AccountManager.isCertNoTaxId(that)){
            // 纳税凭证填写为"中国:"加证件号
            info.setDutyPaidCertificate("中国:" + CertNoProvider.getCertNo(that));
        }

        Logger.d(TAG, "personal tax info:" + info.toString());

        return info;
    }

    /**
     * 提交前的确认弹框
     */
    private void showConfirmSubmitDialog(final PersonalTaxInfo info) {
        // Only the confirm button submits. The info is captured at build time, so later edits to
        // the form are not included.
        ConfirmDialog mConfirmDialog = new ConfirmDialog(that, true);
        mConfirmDialog.setMessage(R.string.nonresident);
        mConfirmDialog.setLeftButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTaxInfo(info);
            }
        });

        mConfirmDialog.show();
    }

    /**
     * 提交
     */
    private void onSubmit() {
        // The notice check comes before any validation, so choosing non-resident or US citizen
        // never reaches buildTaxInfo or the server.
        if (needsProofOption()) {
            int checkState = residentTypeGroup.getCheckedRadioButtonId();

            if (checkState == -1) {
                toast("请选择税收居民身份");
                return;

            } else if (checkState == R.id.r_btn_no_resident) {
                showRevenueDialog("非居民");
                return;
            }else if (checkState == R.id.r_btn_uscontry) {
                showRevenueDialog(getString(R.string.tax_us_citizen));
                return;
            }
        }
        //构建税收信息
        PersonalTaxInfo info = buildTaxInfo();

        // A null info means buildTaxInfo has already shown its error dialog, so nothing more is
        // done here.
        if(info != null){
            if(AccountManager.needsSubmitConfirm(that)){
                showConfirmSubmitDialog(info);
            }else{
                //提交接口
                submitTaxInfo(info);
            }
        }

    }

    private String getSelectedCities() {
        // Joins the toString() of every non-empty city row with no separator between them; a list
        // with only empty rows gives "", which buildTaxInfo rejects.
        StringBuilder send = new StringBuilder(cityListView.getAdapter().getCount());

        for (int index = 0; index < cityListView.getAdapter().getCount(); index++) {
            TaxCityAdapter.CityItem item = (TaxCityAdapter.CityItem) cityListView.getItem(index);

            if (!item.isEmpty()) {
                send.append(item.toString());
            }
        }

        Logger.d(TAG, "tax city num:" + send);
        return send.toString();
    }


    /**
     * Built lazily and cached, so every request made from this page gets the same callback.
     */
    public AccountRequest getCallback() {
        if (accountRequest == null) {
            accountRequest = new AccountRequest(that) {
                @Override
                public void onSuccess(int requestId, Object data) {
                    goNextStep();
                }
            };
        }
        return accountRequest;
    }

    private void updateOptionBackgrounds(NestRadioGroup group, int id) {
        // Only resident-type changes repaint; option one highlights "other", option two
        // "non-resident" and option three "US". Any other id leaves all three backgrounds as they
        // were.
        if(group.getId() != R.id.rg_resident_type_group){
            return;
        }
        switch(id){
            case R.id.r_btn_no_resident:
                optionLayoutOne.setBackgroundResource(R.drawable.bg_option);
                optionLayoutTwo.setBackgroundResource(R.drawable.bg_option_selected);
                optionLayoutThree.setBackgroundResource(R.drawable.bg_option);
            break;
            case R.id.r_btn_uscontry:
                optionLayoutOne.setBackgroundResource(R.drawable.bg_option);
                optionLayoutTwo.setBackgroundResource(R.drawable.bg_option);
                optionLayoutThree.setBackgroundResource(R.drawable.bg_option_selected);
            break;
            case R.id.r_btn_other:
                optionLayoutOne.setBackgroundResource(R.drawable.bg_option_selected);
                optionLayoutTwo.setBackgroundResource(R.drawable.bg_option);
                optionLayoutThree.setBackgroundResource(R.drawable.bg_option);
            break;
        }
    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int id) {
        int groupId = group.getId();

        switch (groupId) {
            case R.id.rg_resident_type_group: {
                updateOptionBackgrounds(group, id);
                // In the new layout the agreement block is shown only for the "other" choice, and
                // the old layout's section toggling below is skipped.
                if(AccountManager.isNewTaxLayout(that)){
                    if(id == R.id.r_btn_other){
                        findViewById(R.id.agreement).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.agreement).setVisibility(View.GONE);
                    }
                    ((TextView)findViewById(R.id.btn_country)).setTextColor(getResources().getColor(R.color.bijia_page_background));
                    // Breaking here skips the old layout's blocks below but not updateSubmitState()
                    // at the end of this method: a resident choice rechecks the submit button, as
                    // 本人确认 does. The button is not locked at start in this layout.
                    break;
                }
                // The certificate-number layout only toggles the detail section. It returns
                // instead of breaking, so updateSubmitState at the end is not reached for it.
                if(AccountManager.isCertNoTaxId(that)){
                    if (id == R.id.r_btn_other) {
                        detailLayout.setVisibility(View.VISIBLE);
                    }else if(detailLayout.isShown()){
                        detailLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                // Once needsProofOption is true, non-resident and US choices are diverted at
                // submit, so their sections are left as they are.
                if (id != R.id.r_btn_other && needsProofOption()) {
                    return;
                }
                // The US choice opens the detail and certificate sections. Leaving them clears the
                // prove and no-proof answers, so a later reopen starts with nothing selected.
                if (id == R.id.r_btn_uscontry) {
                    detailLayout.setVisibility(View.VISIBLE);
                    certificateLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout.isShown()) {
                    detailLayout.setVisibility(View.GONE);
                    certificateLayout.setVisibility(View.GONE);
                    noProofGroup.clearCheck();
                    proveGroup.clearCheck();
                }
            }
            break;
            case R.id.prove_source_group_one:
            {
                 // "Have ID" shows the city list and clears any no-proof answer. "No ID" shows the
                 // country-and-reason layout or the no-proof group, depending on
                 // choosesCountryReason. Any other id, such as a cleared check, hides all three.
                 if (id == R.id.r_btn_have_id) {
                    cityListView.setVisibility(View.VISIBLE);
                    countryLayout.setVisibility(View.GONE);
                    noProofGroup.setVisibility(View.GONE);
                    noProofGroup.clearCheck();

                }else if(id == R.id.r_btn_no_id){
                     cityListView.setVisibility(View.GONE);
                     if(AccountManager.choosesCountryReason(that)){
                         countryLayout.setVisibility(View.VISIBLE);
                     }else{
                         noProofGroup.setVisibility(View.VISIBLE);
                     }
                }else{
                    countryLayout.setVisibility(View.GONE);
                    noProofGroup.setVisibility(View.GONE);
                    cityListView.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.no_prove_group: {
                    // Only the "other" reason opens the free-text box. Both other branches clear
                    // its text, so a stale reason cannot reach buildTaxInfo after the box is
                    // hidden.
                    if (id == R.id.no_prove_reason_other) {
                        noProofContainer.setVisibility(View.VISIBLE);

                    } else if(id == R.id.no_tax_certificate_re){
                        noProofContainer.setVisibility(View.GONE);
                        noProofCityEdit.setText("");
                    }else {
                        noProofContainer.setVisibility(View.GONE);
                        noProofCityEdit.setText("");
                    }
                }
            break;
        }

        // Every group change ends by rechecking the submit button, except the certificate-number
        // branch, which returns earlier.
        updateSubmitState();
    }


   /**
    * Only non-empty server values overwrite the form, so a blank address or birthday leaves what
    * is already shown. A new revenueStatus changes later needsProofOption results but does not
    * redo the default check made in findViews.
    */
   private void fillRevenueInfo(RevenueInfo revenueInfo) {
        String address = revenueInfo.getAddress();
        String birthday = revenueInfo.getBirthday();
        String revenueStatus = revenueInfo.getRevenueStatus();

        if (!TextUtils.isEmpty(address)) {
            addressEdit.setText(address);
        }
        if (!TextUtils.isEmpty(birthday)) {
            birthdayView.setText(birthday);
        }
        if (!TextUtils.isEmpty(revenueStatus)) {
            this.revenueStatus = revenueStatus;
        }
    }
    private void showCountryPicker(ListPickerDialog.OnIndexSelectedListener callback){
        if(countries == null || countries.isEmpty()){
            return;
        }
        // Names are listed in the same order as countries, so the selected position indexes
        // straight back into countries.
        List<String> countryNames = new ArrayList<>(countries.size());
        for(IdentityData.Data country : countries){
            countryNames.add(country.getText());
        }
        ListPickerDialog bDialog = new ListPickerDialog(that);
        bDialog.showItems(countryNames);
        bDialog.setItemSelectedListener(callback);
        bDialog.show();
    }
    /**
     * 税收信息，提交服务器的信息.
     */
    public static class PersonalTaxInfo {
        /**
         * All fields default to "" so that fillMap never puts null into the request map.
         */
        private String residentType = ""; //税收居民身份
        private String addr = ""; //地址信息
        private String birthday = ""; //出生日期
        private String homeplace = ""; //籍贯
        private String isProve = "";
        private String dutyPaidCertificate = "";
        private String noProofOption = "";
        private String noProofCity = "";
        private String noProofReason = ""; //原因
        private String surName = "";
        private String pName = "";

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setDutyPaidCertificate(String dutyPaidCertificate) {
            this.dutyPaidCertificate = dutyPaidCertificate;
        }

        public void setHomeplace(String homeplace) {
            this.homeplace = homeplace;
        }

        public void setIsProve(String isProve) {
            this.isProve = isProve;
        }

        public void setNoProofCity(String noProofCity) {
            this.noProofCity = noProofCity;
        }

        public void setNoProofOption(String noProofOption) {
            this.noProofOption = noProofOption;
        }

        /**
         * Sets noProofReason; the parameter spelling does not change which field is written.
         */
        public void setNoProofReason(String noProofRaeson) {
            this.noProofReason = noProofRaeson;
        }

        public void setResidentType(String residentType) {
            this.residentType = residentType;
        }

        public void setSurName(String surName){
            this.surName = surName;
        }

        public void setPName(String pName){
            this.pName = pName;
        }

        @Override
        public String toString() {
            // Used for the debug log in buildTaxInfo. It labels noProofReason as "noProofRaeson".
            return "PersonalTax{" +
                    "residentType='" + residentType + '\'' +
                    ", addr='" + addr + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", homeplace='" + homeplace + '\'' +
                    ", isProve='" + isProve + '\'' +
                    ", dutyPaidCertificate='" + dutyPaidCertificate + '\'' +
                    ", noProofOption='" + noProofOption + '\'' +
                    ", noProofRaeson='" + noProofReason + '\'' +
                    ", noProofCity='" + noProofCity + '\'' +
                    ", surName='" + surName + '\'' +
                    ", pName='" + pName + '\'' +
                    '}';
        }

        /**
         * 把税收信息写入提交参数
         */
        public void fillMap(Map<String, String> map){
            // The map keys differ from some field names: homeplace is sent as "native", surName as
            // "surname" and pName as "pname".
            map.put("surname", surName);
            map.put("pname", pName);
            map.put("residentType", residentType);
            map.put("addr", addr);
            map.put("birthday", birthday);
            map.put("native", homeplace);
            map.put("isProve", isProve);
            map.put("dutyPaidCertificate", dutyPaidCertificate);
            map.put("noProofOption", noProofOption);
            map.put("noProofReason", noProofReason);
            map.put("noProofCity", noProofCity);
        }
    }
}
