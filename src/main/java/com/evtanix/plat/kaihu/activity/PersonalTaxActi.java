/*
 * Collects a user's tax-residency details on a form and submits them. Radio-group choices show or
 * hide nested sections through onCheckedChanged. Each change re-runs updateNextButton, so the next
 * button only unlocks once every visible group has a choice and the agreement box is ticked. On
 * submit, collectInfo reads only the sections that are on screen and stops at the first validation
 * failure with a tip dialog. A valid result goes out as a PersonalTaxInfo through Analytics, and
 * the lazily built callback then moves on to IdentityConfirmActi or shows a toast or exit dialog.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.base.task.handler.BaseResponseHandler;
import com.base.task.handler.ResponseHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.CityNumAdapter;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.DatePickerDialog;
import com.evtanix.plat.kaihu.view.MessageDialog;
import com.evtanix.plat.kaihu.view.NestRadioGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class PersonalTaxActi extends BaseActivity implements NestRadioGroup.OnCheckedChangeListener {

    /**
     * Pads month and day numbers to two digits when the birthday string is built, so 7 becomes 07.
     */
    private DecimalFormat dateFormat = new DecimalFormat("00");

    private RecyclerView numList;

    private NestRadioGroup numRg;
    
    private CheckBox agreementCb;

    private TextView birthdayInfo;
    private EditText birthplaceInfo;
    private EditText addressInfo;

    private NestRadioGroup residentRg;
    private NestRadioGroup numNoRg;
    private RadioButton numNoOtherRb;

    private LockableButton nextButton;
    private EditText numNoCause;
    private View numNoCauseLl;
    private LinearLayout otherInfoLl;
    private LinearLayout cityNumLl;

    private View spaceView;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Resizes the layout for the keyboard and keeps the keyboard hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_personal_tax);
        setMidText(getString(R.string.tax_title));
        setRightClickType(3);
        bindViews();
    }

    private void bindViews() {
        agreementCb = (CheckBox)findViewById(R.id.tax_agreement_rb);
        // Ticking or unticking the agreement box re-checks whether the next button may unlock.
        agreementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButton();
            }
        });

        spaceView = findViewById(R.id.space);

        numRg = (NestRadioGroup)findViewById(R.id.tax_num_rg);
        numList = (RecyclerView)findViewById(R.id.tax_num_ll);
        cityNumLl = (LinearLayout)findViewById(R.id.tax_city_num_ll);

        otherInfoLl = (LinearLayout)findViewById(R.id.tax_other_info_ll);
        birthplaceInfo = (EditText)findViewById(R.id.tax_birthplace_info);
        addressInfo = (EditText)findViewById(R.id.tax_address_info);

        birthdayInfo = (TextView)findViewById(R.id.tax_birthday_info);
        birthdayInfo.setOnClickListener(this);

        residentRg = (NestRadioGroup)findViewById(R.id.tax_resident_rg);
        nextButton = (LockableButton)findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        // Starts locked because no radio choice has been made yet; updateNextButton is what
        // unlocks it.
        nextButton.lock();

        numNoRg = (NestRadioGroup)findViewById(R.id.tax_num_no_rg);
        numNoOtherRb = (RadioButton)findViewById(R.id.tax_num_no_rg_other);
        numNoCause = (EditText)findViewById(R.id.tax_num_no_cause);
        numNoCauseLl = findViewById(R.id.tax_num_no_cause_ll);

        // One listener serves all three groups; onCheckedChanged tells them apart by the group's
        // view id.
        residentRg.setOnCheckedChangeListener(this);
        numRg.setOnCheckedChangeListener(this);
        numNoRg.setOnCheckedChangeListener(this);


        numList.a(true);
        numList.setItemAnimator((RecyclerView.ItemAnimator) null);
        // The adapter starts with an empty list, and collectCityNums later reads the rows back
        // from this list.
        numList.setAdapter(new CityNumAdapter(new ArrayList<>(), that, numList));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_next_step:
                submit();
                break;
            case R.id.tax_birthday_info:
                showBirthdayPicker();
                break;
        }

    }

    private void showBirthdayPicker() {
        Calendar instance = Calendar.getInstance();
        // Opens on today's date. The null date callback means the date is only read through the
        // dialog buttons.
        DatePickerDialog dialog = new DatePickerDialog(that, null,
                instance.get(Calendar.YEAR), instance.get(Calendar.MONTH),
                instance.get(Calendar.DAY_OF_MONTH));
        DatePickerListener listener = new DatePickerListener();
        // The positive button carries the cancel label and the negative button the complete label.
        // DatePickerListener follows that mapping and only writes the date on BUTTON_NEGATIVE.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.complete),
                listener);
        dialog.show();
    }

    private void submit() {
        // A null result means a tip dialog is already showing, so nothing is sent.
        PersonalTaxInfo taxInfo = collectInfo();
        if (taxInfo != null) {
            submitInfo(taxInfo);
        }
    }

    /**
     * Builds the submission from what is visible, using isShown, which is true only when the view
     * and all its ancestors are visible. Any hidden section stays an empty string. Each radio
     * value is the String tag of the checked button. The first failed check shows its tip and
     * returns null. Address checks run before the birthday check, and the birthday check runs
     * before the birthplace checks.
     */
    private PersonalTaxInfo collectInfo() {
        String resident = "";
        String address     = "";
        String birthday    = "";
        String birthplace  = "";
        String isProve     = "";
        String taxNums = "";
        String numNo = "";
        String numNoCauseStr = ""; 

        // The button is looked up by the checked id and its tag gives the value; -1 means nothing
        // is checked.
        if (residentRg.isShown() && residentRg.getCheckedRadioButtonId() != -1) {
            resident = (String)findViewById(residentRg.getCheckedRadioButtonId()).getTag();
        }

        // Address, birthday and birthplace are required only when the extra-info section is
        // visible, which happens after the tax_chinese_other_rb choice.
        if (otherInfoLl.isShown()) {
            address = addressInfo.getText().toString();
            birthday = birthdayInfo.getText().toString();
            birthplace = birthplaceInfo.getText().toString();
            if (TextUtils.isEmpty(address)) {
                showTipDialog(getString(R.string.tax_addr_tip));
                return null;
            } else if (!isValidAddress(address)) {
                showTipDialog(getString(R.string.tax_addr_error_tip));
                return null;
            } else if (TextUtils.isEmpty(birthday)) {
                showTipDialog(getString(R.string.tax_birthday_tip));
                return null;
            } else if (TextUtils.isEmpty(birthplace)) {
                showTipDialog(getString(R.string.tax_homeplace_tip));
                return null;
            } else if (!isValidAddress(birthplace)) {
                showTipDialog(getString(R.string.tax_homeplace_error_tip));
                return null;
            }
        }

        // The certificate and no-proof parts are read only after a proof choice is made. Each
        // nested part is checked only if it is currently shown.
        if (numRg.isShown() && numRg.getCheckedRadioButtonId() != -1) {
            isProve = (String)findViewById(numRg.getCheckedRadioButtonId()).getTag();

            if (numList.isShown()) {
                taxNums = collectCityNums();
                // A list whose rows are all empty gives an empty string and counts as missing.
                if (TextUtils.isEmpty(taxNums)) {
                    showTipDialog(getString(R.string.tax_dutypaicer_tip));
                    return null;
                }
            }

            if (numNoRg.isShown() && numNoRg.getCheckedRadioButtonId() != -1) {
                numNo = (String) findViewById(numNoRg.getCheckedRadioButtonId()).getTag();
                // A written reason is required only when the cause box is visible, which is after
                // the tax_num_no_rg_other choice.
                if (numNoCauseLl.isShown()) {
                    numNoCauseStr = numNoCause.getText().toString();
                    if (TextUtils.isEmpty(numNoCauseStr)) {
                        showTipDialog(getString(R.string.tax_num_cause_tip));
                        return null;
                    }
                }
            }
        }

        PersonalTaxInfo info = new PersonalTaxInfo();
        info.setResidentType(resident);
        info.setAddr(address);
        info.setBirthday(birthday);
        info.setHomeplace(birthplace);
        info.setIsProve(isProve);
        info.setDutyPaidCertificate(taxNums);
        info.setNoProofOption(numNo);
        info.setNoProofReason(numNoCauseStr);
        Logger.debug("PersonalTaxActi", "personal tax info:" + info.toString());
        return info;
    }

    private boolean isValidAddress(String address) {
        // Accepts 8 to 20 characters drawn from the CJK ideograph range, digits, ASCII letters and
        // a few bracket, comma and dash characters. For example, a 5-character entry fails, and so
        // does any entry with a space.
        return address != null && address.matches("[\\u4e00-\\u9fa50-9a-zA-Z[\uff08\uff09\u3001()\\-\u2014]]{8,20}");
    }

    private void submitInfo(PersonalTaxInfo taxInfo) {
        // The progress dialog stays up until the callback's handleMessage or handleError dismisses
        // it.
        showProgressDialog(R.string.loading);
        // The task id is registered with the activity's task list; the reply arrives at
        // getCallback's handler.
        addTaskId(Analytics.getInstance(that).submitPersonalTax(getCallback(), taxInfo));
    }

    /**
     * Joins the toString of every non-empty row with no separator, in row order. For example, rows
     * A, empty and B give "AB". The builder capacity is the row count, which is only an initial
     * size.
     */
    private String collectCityNums() {
        int size = numList.b().a();
        StringBuilder taxNums = new StringBuilder(size);
        CityNumAdapter.CityNumItem cityNumItem;
        for (int i = 0; i < size; i++) {
            // Each item is cast to CityNumAdapter.CityNumItem, so every row must be of that type.
            cityNumItem = (CityNumAdapter.CityNumItem)numList.a(i);
            if (!cityNumItem.isEmpty()) {
                taxNums.append(cityNumItem.toString());
            }
        }

        Logger.debug("PersonalTaxActi", "tax city num:" + taxNums);

        return taxNums.toString();
    }

    private void updateNextButton() {

        // Locks when the agreement is unticked or no residency is chosen. It also locks when the
        // proof group or no-proof group is visible and has no choice. With the residency other
        // choice made but no proof choice, numRg is shown and unchecked, so the button stays
        // locked.
        if (!agreementCb.isChecked()
                || residentRg.getCheckedRadioButtonId() == -1
                || (numRg.isShown() && numRg.getCheckedRadioButtonId() == -1)
                || (numNoRg.isShown() && numNoRg.getCheckedRadioButtonId() == -1)) {
            nextButton.lock();
            return;
        }

        nextButton.unlock();
    }

    @Override
    public void onCheckedChanged(NestRadioGroup nestRadioGroup, @IdRes int i) {
        switch (nestRadioGroup.getId()) {

            case R.id.tax_resident_rg:
                // Only the tax_chinese_other_rb choice reveals the extra-info and city-number
                // sections.
                if (i == R.id.tax_chinese_other_rb) {
                    otherInfoLl.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.VISIBLE);
                    cityNumLl.setVisibility(View.VISIBLE);
                } else {
                    otherInfoLl.setVisibility(View.GONE);
                    // Any other residency clears the nested proof choices, so stale answers are
                    // not collected if the section is shown again.
                    numNoRg.clearCheck();
                    numRg.clearCheck();
                    spaceView.setVisibility(View.GONE);
                    cityNumLl.setVisibility(View.GONE);
                }
                break;
            case R.id.tax_num_rg:
                // Having a certificate shows the number list and hides and clears the no-proof
                // options. Choosing none does the reverse. A cleared group hides both.
                if (i == R.id.tax_num_have_rb) {
                    numList.setVisibility(View.VISIBLE);
                    numNoRg.setVisibility(View.GONE);
                    numNoRg.clearCheck();
                } else if (i == R.id.tax_num_no_rb) {
                    numList.setVisibility(View.GONE);
                    numNoRg.setVisibility(View.VISIBLE);

                } else {
                    numNoRg.setVisibility(View.GONE);
                    numList.setVisibility(View.GONE);
                }
                break;

            case R.id.tax_num_no_rg:
                // Only the tax_num_no_rg_other choice needs a typed reason. The other paths hide
                // the box and blank its text, so an old reason is not sent.
                if (i == R.id.tax_num_no_rg_rb) {
                    numNoCauseLl.setVisibility(View.GONE);
                    numNoCause.setText("");
                } else if (i == R.id.tax_num_no_rg_other) {
                    numNoCauseLl.setVisibility(View.VISIBLE);
                } else {
                    numNoCauseLl.setVisibility(View.GONE);
                    numNoCause.setText("");
                }
                break;
        }

        // Runs after every group change so the button state matches the newly shown or hidden
        // groups.
        updateNextButton();

    }

    private void showExitDialog(String message) {
        // The left reselect button has no handler; only the right button acts, sending the user to
        // the main page.
        MessageDialog dialog = new MessageDialog(that, false);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(message);
        dialog.setAutoDismiss(true);
        dialog.setLeftButton(R.string.reselect, null);
        dialog.setRightButton(R.string.ok_exit, new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoMainActi();
            }
        });
        dialog.show();
    }

    private void showTipDialog(String message) {
        MessageDialog dialog = new MessageDialog(that, true);
        dialog.setMessage(message);
        dialog.setAutoDismiss(true);
        dialog.setLeftButton(R.string.ok, null);
        dialog.show();
    }

    private ResponseHandler mCallback;

    /**
     * Built once and then reused for later submissions, so every request from this page reports to
     * the same handler.
     */
    public ResponseHandler getCallback() {
        if (mCallback == null) {
            mCallback = new BaseResponseHandler(that) {
                @Override
                public void handleMessage(int msg_id, int arg1, Object object) {
                    super.handleMessage(msg_id, arg1, object);
                    // The progress dialog is dismissed for any message id before it is inspected.
                    dismissProgressDialog();
                    switch (msg_id) {
                        case 22785:
                            JSONObject jsonObject = (JSONObject)object;
                            JSONObject resultJson = jsonObject.optJSONObject("results");
                            // A missing key falls back to "-1" or "error", so an incomplete reply
                            // takes the exit-dialog path.
                            String code = resultJson.optString("status_code", "-1");
                            String info = resultJson.optString("status_info", "error");
                            // Status "1" with an empty info moves to IdentityConfirmActi and
                            // closes this page. Status "1" with a message only toasts it and
                            // stays. Any other status offers the exit dialog with the message.
                            if ("1".equals(code)) {
                                if (TextUtils.isEmpty(info)) {
                                    goPopNextCls(IdentityConfirmActi.class);
                                    finish();
                                } else {
                                    toast(info);
                                }
                            } else {
                                showExitDialog(info);
                            }

                    }
                }

                @Override
                public void handleError(int msg_id, int arg1, Object object) {
                    super.handleError(msg_id, arg1, object);
                    dismissProgressDialog();
                }
            };
        }
        return mCallback;
    }

    private class DatePickerListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    break;
                // 完成按钮：把选中的日期写入生日
                case DialogInterface.BUTTON_NEGATIVE:
                    // The dialog is cast to DatePickerDialog, so this listener only works on that
                    // dialog type.
                    DatePickerDialog pd = (DatePickerDialog)dialog;
                    DatePicker datePicker = pd.getPicker();

                    // Clearing focus commits a value still being typed in the picker's fields
                    // before it is read.
                    datePicker.clearFocus();
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();

                    // DatePicker months are zero-based, so 1 is added. For example, month index 0
                    // and day 7 become "-01-07".
                    String birthday = year + "-" + dateFormat.format(month + 1)
                            + "-"
                            + dateFormat.format(day);
                    birthdayInfo.setText(birthday);
                    break;
            }
        }

    }

    @Override
    public void clickBack() {
        // Back is ignored while a request is in progress.
        if (isProgressIng())
            return;
        
        hideSoftInputFromWindow();
        // Ensures IdentityConfirmActi is on the stack before this page closes, starting it only
        // when it is not already there.
        if (!ActivityStack.getInstance().containsActivity(IdentityConfirmActi.class.getName())) {
            goTo(IdentityConfirmActi.class);
        }
        finish();
    }

    /**
     * Carries the submitted answers. Every field starts as an empty string, so a section the user
     * never saw is sent as "" rather than null.
     */
    public static class PersonalTaxInfo {

        private String residentType;
        private String addr;
        private String birthday;
        private String homeplace;
        private String isProve;
        private String dutyPaidCertificate;
        private String noProofOption;
        private String noProofReason;

        public PersonalTaxInfo() {
            residentType = "";
            addr = "";
            birthday = "";
            homeplace = "";
            isProve = "";
            dutyPaidCertificate = "";
            noProofOption = "";
            noProofReason = "";
        }

        public String getResidentType() {
            return residentType;
        }

        public void setResidentType(String residentType) {
            this.residentType = residentType;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getHomeplace() {
            return homeplace;
        }

        public void setHomeplace(String homeplace) {
            this.homeplace = homeplace;
        }

        public String getIsProve() {
            return isProve;
        }

        public void setIsProve(String isProve) {
            this.isProve = isProve;
        }

        public String getDutyPaidCertificate() {
            return dutyPaidCertificate;
        }

        public void setDutyPaidCertificate(String dutyPaidCertificate) {
            this.dutyPaidCertificate = dutyPaidCertificate;
        }

        public String getNoProofOption() {
            return noProofOption;
        }

        public void setNoProofOption(String noProofOption) {
            this.noProofOption = noProofOption;
        }

        public String getNoProofReason() {
            return noProofReason;
        }

        public void setNoProofReason(String noProofRaeson) {
            this.noProofReason = noProofRaeson;
        }

        @Override
        public String toString() {
            return "PersonalTax{" +
                    "residentType='" + residentType + '\'' +
                    ", addr='" + addr + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", homeplace='" + homeplace + '\'' +
                    ", isProve='" + isProve + '\'' +
                    ", dutyPaidCertificate='" + dutyPaidCertificate + '\'' +
                    ", noProofOption='" + noProofOption + '\'' +
                    ", noProofRaeson='" + noProofReason + '\'' +
                    '}';
        }
    }
}
