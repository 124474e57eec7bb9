/*
 * Base screen for choosing a third-party bank during account opening. The user enters that bank's
 * card account and a six-digit password and accepts the bank's electronic contracts. Subclasses
 * supply the banks through loadBanks. A pick in BankPickerDialog2 leads to selectBank, which
 * toggles the hint row, loads the contracts, then refreshes the input rows, password hint, tips
 * and label before recording currentBank and bankIndex. Contract lists are cached per bank index;
 * a bank with several contracts starts a network request and keeps the choice in pendingBank and
 * pendingIndex while it runs. The commit button checks the bank, the inputs and the agreement,
 * then either opens a confirmation dialog or marks the step completed.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ConfigManager;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.manager.service.ServiceCallback;
import com.evtanix.plat.kaihu.model.Bank;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.util.AccountValidator;
import com.evtanix.plat.kaihu.util.ServiceHelper;
import com.evtanix.plat.kaihu.view.BankPickerDialog2;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandListView;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;
import com.evtanix.plat.kaihu.view.NoticeDialog;
import lib.task.request.handler.AccountRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseThreePartyActi extends BaseActivity {
    /**
     * Values held in state: STATE_INIT after resetState, STATE_FAIL after markFailed and
     * STATE_SUCCESS after markCompleted.
     */
    protected static final int STATE_INIT = 0;

    protected static final int STATE_FAIL = 1;

    protected static final int STATE_SUCCESS = 2;
    private static final int ID_COMMIT_BTN = R.id.commit_btn;
    private static final int ID_BANK_SELECT_VIEW = R.id.bank_select_tv;
    private TextView tipsText;

    private View tipsLayout;

    /**
     * Feeds contractList. It starts with no contracts and is refilled by loadContracts with the
     * list for the chosen bank.
     */
    EContractAdapter contractAdapter;

    protected MyKeyBoardEditText accountEdit;

    protected MyKeyBoardEditText pwdEdit;

    private View accountRow;

    private View pwdRow;

    private View bankHintRow;

    protected TextView bankSelectText;

    private ExpandListView contractList;

    private CheckBox agreeCheckBox;

    protected int state;

    /**
     * Bank last applied by selectBank. It stays null until a bank is applied, and while it is null
     * the commit button only shows the no-bank toast.
     */
    protected Bank currentBank;

    /**
     * -1 means no bank. The first selectBank call from initView passes -1, so loadContracts
     * returns at once without touching the adapter.
     */
    protected int bankIndex = -1;

    private AccountRequest taskHandler;

    /**
     * Bank whose contract list is being requested. loadContracts sets it together with
     * pendingIndex just before returning false.
     */
    Bank pendingBank;

    int pendingIndex = -1;

    /**
     * Contract lists keyed by the bank's position in the list from loadBanks, so choosing the same
     * position again reuses the list without a new request or rebuild.
     */
    protected SparseArray<List<EContract>> contractCache = new SparseArray<List<EContract>>();

    private ServiceCallback listener = new ServiceClickCallback(this);

    /**
     * Supplies the banks for the picker; null or an empty list means the picker does not open.
     * Positions in this list serve as the bank index for selectBankAt and for the contract cache.
     */
    protected abstract List<Bank> loadBanks();

    @Override
    public void clickReload() {
        resetState();
    }

    protected void resetState() {
        state = STATE_INIT;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initViews();
        // Passing -1 and null puts the screen in its no-bank state: hint row, account row,
        // password row and tips are hidden, and the label shows the default prompt.
        selectBank(bankIndex, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Checks run in order: a bank is chosen, validateInput passes (it shows its own toast on
        // failure), and the agreement box is ticked. Only then does the bank's need for an account
        // or a password choose between the confirmation dialog and completing at once.
        if (ID_COMMIT_BTN == id) {
            hideKeyBoard();
            if (isBankSelected(currentBank)) {
                if (validateInput()) {
                    if (agreeCheckBox.isChecked()) {
                        if (currentBank.isNeedAccount() || currentBank.isNeedPwd()) {
                            showConfirmDialog();
                        } else {
                            markCompleted(currentBank);
                        }
                    } else {
                        toast(R.string.tp_must_agreement);
                    }

                }
            } else {
                toast(R.string.tp_no_select_bank);
            }
        } else if (ID_BANK_SELECT_VIEW == id) {
            hideKeyBoard();
            showBankPicker();
        } else if (R.id.service_btn == id) {
            ServiceHelper.openService(getContext(), listener);
        }
    }

    /**
     * Spaces are stripped from the account first, so "6222 0000" is checked as "62220000". Account
     * rules apply only when the bank needs an account: it must be non-empty and pass
     * AccountValidator, except for banks where isJiangsu is true. A needed password must be
     * exactly six characters; length 0 gets the missing-password toast and length 5 gets the
     * format toast.
     */
    private boolean validateInput() {

        String account = accountEdit.getText().toString().replace(" ", "");
        String pwd = pwdEdit.getText().toString();

        if (currentBank.isNeedAccount()) {
            if (TextUtils.isEmpty(account)) {
                toast(R.string.tp_no_account_inputed);
                return false;
            }

            if (!(currentBank.isJiangsu() || AccountValidator.isValid(account))) {
                toast(R.string.tp_account_invalid);
                return false;
            }
        }

        if (currentBank.isNeedPwd()) {
            if (pwd.length() == 0) {
                toast(R.string.request_hosbank_pwd);
                return false;
            }
            if (pwd.length() != 6) {
                toast(R.string.request_hosbank_pwd_format_error);
                return false;
            }
        }

        return true;
    }

    /**
     * Created on first use and reused for every contract request from this screen.
     */
    private AccountRequest getTaskHandler() {
        if (taskHandler == null) {
            taskHandler = new EContractTaskHandler(this, that);
        }
        return taskHandler;
    }

    /**
     * The content comes from buildBankDialogView. Cancel has no listener and only closes the
     * dialog; confirm is handled by ConfirmClickListener.
     */
    private void showConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(that, false);
        dialog.setTitleRes(R.string.tp_confirm_dialog);
        dialog.setContent(buildBankDialogView(currentBank));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.confirm, new ConfirmClickListener(this));
        dialog.show();
    }

    /**
     * Builds one label per bank in list order, so a picked position maps straight back into banks.
     * Each label is the bank name plus a suffix picked by the recommend code "1" to "4"; any other
     * code adds nothing.
     */
    private void showBankPicker() {
        List<Bank> banks = loadBanks();

        if (banks == null || banks.size() == 0) {
            return;
        }

        List<String> caches = new ArrayList<String>();
        for (Bank bank : banks) {
            String recommend = bank.getRecommend();
            String suffix = "";
            if ("2".equals(recommend)) {
                suffix = getString(R.string.auth_bank_recommend);
            } else if ("1".equals(recommend)) {
                suffix = getString(R.string.auth_bank_new);
            } else if ("3".equals(recommend)) {
                suffix = getString(R.string.auth_bank_quick);
            } else if ("4".equals(recommend)) {
                suffix = getString(R.string.auth_bank_coming_soon);
            }
            caches.add(bank.getLocalBankName() + suffix);
        }

        BankPickerDialog2 dialog = new BankPickerDialog2(that);
        dialog.setItems(caches);
        dialog.setOnItemPickListener(new BankPickListener(this, banks));
        dialog.show();
    }

    /**
     * Name and card number are filled only when the bank needs an account, and the card number is
     * the edit text as typed, spaces included. Without a password the divider and password area
     * are hidden. With a check password or phone-bank password, the info line appears, built from
     * the bank name, a channel label and a phone number.
     */
    private View buildBankDialogView(Bank bank) {
        View view = LayoutInflater.from(that).inflate(R.layout.dialog_tp_bank_confirm, null);
        ImageView logo = (ImageView) view.findViewById(R.id.logo_iv);
        TextView bankName = (TextView) view.findViewById(R.id.bank_name_tv);
        TextView bankNumber = (TextView) view.findViewById(R.id.card_number_tv);
        View divider1 = view.findViewById(R.id.dialog_divider);
        TextView bankPwd = (TextView) view.findViewById(R.id.bank_pwd_tv);
        CheckBox eyeCheckBox = (CheckBox) view.findViewById(R.id.bank_pwd_showed_cb);
        TextView phoneInfo = (TextView) view.findViewById(R.id.phone_info_tv);
        View pwdLayout = view.findViewById(R.id.pwd_layout);
        View layout = view.findViewById(R.id.layout);

        ImageLoader.ImageRequest builder = ImageLoader.with(that);
        builder.load(bank.getLogoLargeUrl());
        builder.placeholder(R.drawable.bank_unknow_bg);
        builder.into(logo);

        if (bank.isNeedAccount()) {
            bankName.setText(bank.getLocalBankName());
            bankNumber.setText(accountEdit.getText().toString());
            if (bank.isNeedPwd()) {
                eyeCheckBox.setOnCheckedChangeListener(new PwdCheckListener(this, bankPwd));
                if (bank.isNeedBankCheckPwd() || bank.isNeedPhoneBankPwd()) { // 需要查询密码
                    phoneInfo.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.VISIBLE);
                    String typeName;
                    String typePhone;
                    // When both flags are set, the check-password channel wins.
                    if (bank.isNeedBankCheckPwd()) {
                        typeName = "银行查询";
                        typePhone = "95568";
                    } else {
                        typeName = "电话银行";
                        typePhone = "95566";
                    }

                    String bankFullName = bank.getLocalBankName();
                    // phonebank_hint takes four arguments in this order: bank name, channel label,
                    // bank name again, phone number.
                    String info = String.format(getString(R.string.phonebank_hint), bankFullName, typeName, bankFullName, typePhone);
                    phoneInfo.setText(info);
                }
            } else {
                divider1.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Colors the first three characters with account_hint_color and the rest with
     * hit_normal_color. The hint must be at least three characters long, or setSpan rejects the
     * range.
     */
    private CharSequence buildColoredHint(String hint) {
        SpannableString spannableString = new SpannableString(hint);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.account_hint_color)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hit_normal_color)), 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void initViews() {
        setContentView(R.layout.acti_tp_step);
        String title = getString(R.string.trade_open_account);
        setMidText(title);
        setBackType(4);
        setRightClickType(3);

        AccountManager2 manager = AccountManager2.getInstance(that);
        manager.recordPage(null, title);

        accountEdit = (MyKeyBoardEditText) findViewById(R.id.account_et);
        pwdEdit = (MyKeyBoardEditText) findViewById(R.id.pwd_et);

        // Both fields get their own result from getCustomSoftInput, so both use the screen's
        // custom keyboard rather than the system one.
        accountEdit.setCustomSoftInput(getCustomSoftInput());
        pwdEdit.setCustomSoftInput(getCustomSoftInput());

        accountRow = findViewById(R.id.account_et_layout);
        pwdRow = findViewById(R.id.pwd_et_layout);

        bankHintRow = findViewById(R.id.bank_hit_line);
        agreeCheckBox = (CheckBox) findViewById(R.id.know_upbank_word_check);

        contractList = (ExpandListView) findViewById(R.id.einfos_lv);

        View serviceView = findViewById(R.id.service_btn);
        // The service button is shown and made clickable only when the config enables it;
        // otherwise it keeps the visibility set in the layout.
        if (ConfigManager.getInstance().isServiceEnabled(that)) {
            serviceView.setVisibility(View.VISIBLE);
            serviceView.setOnClickListener(this);
        }

        // The adapter starts with a null list, which counts as zero items, so the contract list
        // stays empty until a bank's contracts are loaded.
        contractAdapter = new EContractAdapter(null);
        contractList.setExpandAdapter(contractAdapter);
        contractList.setExpandListener(new ExpandListListener(this));

        tipsText = (TextView) findViewById(R.id.txv_tips);
        tipsLayout = findViewById(R.id.layout_tips);
        bankSelectText = (TextView) findViewById(R.id.bank_select_tv);
        bankSelectText.setOnClickListener(this);
        bankSelectText.setText(R.string.tp_bank_auth);

        // When account input is limited, long press is turned off and the length is capped at 23
        // characters, spaces included.
        if (AccountManager.isAccountInputLimited(that)) {
            accountEdit.setLongClickable(false);
            accountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
        }

        watchInput(accountEdit);

        // The box is only ever unchecked here; otherwise it keeps the checked state set in the
        // layout.
        if (AccountManager.isAgreeUncheckedDefault(that)) {
            agreeCheckBox.setChecked(false);
        }
    }

    private boolean isBankSelected(Bank bank) {
        return (bank != null);
    }

    /**
     * Returns true when the contracts are shown and the caller may go on, and false when a request
     * was started. A cached list is shown at once. A multi-contract bank sends a request by its
     * econtract id and shows progress. Any other bank gets a single third-bank contract, which is
     * cached and shown. An index of -1 or a null bank returns true and leaves the adapter as it
     * was.
     */
    protected boolean loadContracts(int index, Bank bank) {

        if (index == -1 || bank == null) {
            return true;
        }

        List<EContract> contracts;
        if (contractCache.get(index) != null) {
            contracts = contractCache.get(index);
            contractAdapter.setContracts(contracts);
        } else {
            if (bank.isMultiEcon()) {
                addTaskId(AccountManager2.getInstance(that).requestEContracts(getTaskHandler(), bank.getEcontractId()));
                showProgressDialog(R.string.ec_info_data_req);
                pendingBank = bank;
                pendingIndex = index;
                return false;
            } else {
                contracts = new ArrayList<EContract>();
                contracts.add(EContract.createThirdBankEcon(bank, that));
                contractCache.put(index, contracts);
                contractAdapter.setContracts(contracts);
            }
        }

        return true;
    }

    /**
     * The hint row is toggled before the contracts check, so it already matches the new bank even
     * when loading defers the rest. Rows, password hint, label, currentBank and bankIndex change
     * only once loadContracts returns true.
     */
    protected void selectBank(int index, Bank bank) {

        toggleBankRow(bank);

        if (!loadContracts(index, bank)) {
            return;
        }

        updateRows(bank);
        setPwdHint(bank);

        if (bank != null) {
            bankSelectText.setText(bank.getLocalBankName());
        } else {
            bankSelectText.setText(R.string.tp_bank_auth);
        }

        currentBank = bank;
        bankIndex = index;
    }

    protected void markFailed(String reason) {
        state = STATE_FAIL;
    }

    protected void showNotice(String msg) {
        NoticeDialog dialog = new NoticeDialog(that);
        dialog.setMessage(msg);
        dialog.show();
    }

    protected void markCompleted(Bank bank) {
        state = STATE_SUCCESS;
    }

    protected void toggleBankRow(Bank bank) {
        if (isBankSelected(bank)) {
            bankHintRow.setVisibility(View.VISIBLE);
        } else {
            bankHintRow.setVisibility(View.GONE);
        }
    }

    /**
     * index must be a valid position in bankList, since it is also used as the contract cache key.
     */
    protected void selectBankAt(int index, List<Bank> bankList) {
        selectBank(index, bankList.get(index));
    }

    /**
     * Builds the tips text. If isSupportMultiQs is false, it first adds a not-supported notice and
     * a blank line. It then adds either the no-account text for gongshang banks when that option
     * is on, or a text picked by boundWay "1" to "3". Empty text hides the tips area; a null bank
     * hides both input rows and the tips.
     */
    protected void updateRows(Bank bank) {
        StringBuilder builder = new StringBuilder();

        int accountVisibility = View.GONE;
        int pwdVisibility = View.GONE;

        if (bank != null) {
            accountVisibility = bank.isNeedAccount() ? View.VISIBLE : View.GONE;
            pwdVisibility = bank.isNeedPwd() ? View.VISIBLE : View.GONE;

            if (!bank.isSupportMultiQs()) {
                String bankName = bank.getLocalBankName();
                String format = getString(R.string.tp_bank_no_support, bankName, bankName);
                builder.append(format);
                builder.append("\n\n");
            }

            if (AccountManager.isGongshangNoAccount(that) && bank.isGongshang()) {
                builder.append(getString(R.string.tp_bank_no_account));
            } else {

                String boundWay = bank.getBoundWay();
                if ("2".equals(boundWay)) {
                    builder.append(getString(R.string.tp_bank_finger_secure));
                } else if ("3".equals(boundWay)) {
                    builder.append(getString(R.string.tp_bank_bound_phone));
                } else if ("1".equals(boundWay)) {
                    String format2 = getString(R.string.tp_bank_2_tencent);
                    // For boundWay "1", useAltBoundTip replaces the default text with the
                    // alternate one.
                    if (AccountManager.useAltBoundTip(that)) {
                        format2 = getString(R.string.tp_bank_2_tencent_support);
                    }
                    builder.append(format2);
                } else {
                    int length = builder.length();
                    if (length > 4) {
                        builder.delete(length - 4, length);
                    }
                }
            }
        }

        accountRow.setVisibility(accountVisibility);
        pwdRow.setVisibility(pwdVisibility);

        if (builder.length() == 0) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsText.setText(builder.toString());
        }
    }

    /**
     * Attaches an InputWatcher that gets both this screen and the edit. initViews applies it only
     * to the account field.
     */
    protected void watchInput(EditText edit) {

        edit.addTextChangedListener(new InputWatcher(this, edit));
    }

    /**
     * A null bank leaves the current hint in place. The check password comes first, then the
     * phone-bank password, else the trade password; each hint goes through buildColoredHint.
     */
    private void setPwdHint(Bank bank) {
        if (bank == null) {
            return;
        }

        CharSequence hint;
        if (bank.isNeedBankCheckPwd()) {
            hint = buildColoredHint(getString(R.string.tp_bank_pwd));
        } else {
            if (bank.isNeedPhoneBankPwd()) {
                hint = buildColoredHint(getString(R.string.tp_phone_bank_pwd));
            } else {
                hint = buildColoredHint(getString(R.string.trade_bank_pwd));
            }
        }

        pwdEdit.setHint(hint);
    }

    /**
     * Shows each contract name wrapped in book-title marks, with the separator hidden for the
     * first row only.
     */
    class EContractAdapter extends BaseAdapter {
        private List<EContract> contracts;

        public EContractAdapter(List<EContract> contracts) {
            this.contracts = contracts;
        }

        public void setContracts(List<EContract> contracts) {
            this.contracts = contracts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contracts == null ? 0 : contracts.size();
        }

        @Override
        public EContract getItem(int position) {
            return contracts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the separator visibility is set on every call; otherwise a
            // reused first row would keep its hidden separator at a later position.
            if (convertView == null) {
                convertView = LayoutInflater.from(that).inflate(R.layout.item_tp_econtract_lv, parent, false);
            }

            EContract econ = getItem(position);
            String ecoName = "《" + econ.getEcontractName() + "》";
            TextView nameText = (TextView) convertView.findViewById(R.id.ecname_tv);
            View split = convertView.findViewById(R.id.split_tv);

            if (position == 0) {
                split.setVisibility(View.GONE);
            } else {
                split.setVisibility(View.VISIBLE);
            }

            nameText.setText(ecoName);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            return convertView;
        }
    }
}
