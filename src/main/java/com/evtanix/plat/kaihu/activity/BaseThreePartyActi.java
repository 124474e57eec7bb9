/*
 * Provides the base screen for linking a bank: the user picks a bank, enters a card number and
 * password as that bank requires, accepts its contracts, and submits. initView lays out the views
 * and calls updateBank with no bank, which hides the bank-specific sections. Choosing a bank in
 * the picker goes through shouldInterceptBankSelect and then updateBank. updateBank uses
 * loadContracts, which takes the contracts from contractsCache, builds one locally, or starts a
 * request. When a request is started, the rest of the update is deferred until the response
 * handler calls updateBank again. The next-step button validates input, requires the agreement
 * checkbox, and then submits either directly or after a confirmation dialog.
 */
package com.evtanix.plat.kaihu.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.download.task.MessageHandler;
import app.download.task.ErrorDisplayHandler;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.util.CardNumberValidator;
import com.evtanix.plat.kaihu.util.DrawableUtil;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.BankInfo;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.view.ListPickerDialog;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseThreePartyActi extends BaseActivity {

    /**
     * Set only by updateBank once the bank's contracts are available, so it stays null until a
     * bank is chosen and keeps the previous bank while a contract request is pending.
     */
    protected BankInfo selectedBank; // 选中的银行

    protected MyKeyBoardEditText accountEdit; // 银行卡账号
    protected MyKeyBoardEditText pwEdit; // 密码

    protected TextView bankSelectText;
    /**
     * A value of -1 means no bank is selected; otherwise it is the bank's position in getBankList,
     * which also serves as the contractsCache key.
     */
    protected int selectedIndex = -1; // 选中的银行在列表中的位置

    /**
     * Keyed by the bank's position in the list, not by bank code, so entries match banks only
     * while getBankList keeps the same order.
     */
    protected SparseArray<List<EContract>> contractsCache = new SparseArray<>();

    private View accountLayout;
    private View passwordLayout;
    private View checkboxLayout;

    private View promptLayout;
    private TextView prompt; // 提示
    private ListView agreementList; // 协议列表
    private CheckBox agreementCheckBox; // 同意协议

    /**
     * The value is 0 after resetState, 1 after onContractClick, and 2 after onSubmitBank.
     */
    protected int checkState;

    private ContractAdapter agreementAdapter;
    /**
     * pendingIndex and pendingBank hold the selection awaiting a contract response; the response
     * handler reads them to finish updateBank.
     */
    private int pendingIndex = -1; // 等待加载合同的选中银行位置
    private BankInfo pendingBank; // 等待加载合同的银行
    private MessageHandler messageHandler;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initViews();
        // With index -1 and a null bank, loadContracts returns true without loading anything. The
        // checkbox, prompt, account and password layouts are then hidden, and selectedBank stays
        // null.
        updateBank(selectedIndex, null);
    }

    private void initViews() {
        // 设置视图
        setContentView(R.layout.page_three_party);
        String title = getString(R.string.three_party_title);
        setMidText(title);
        setBackType(1);
        setRightClickType(3);
        Analytics.getInstance(that).trackPage(null, title);

        accountEdit = (MyKeyBoardEditText) findViewById(R.id.accountEdit);
        pwEdit = (MyKeyBoardEditText) findViewById(R.id.pwEdit);

        accountEdit.setSoftInput(getCustomSoftInput());
        pwEdit.setSoftInput(getCustomSoftInput());

        accountLayout = findViewById(R.id.accountLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        checkboxLayout = findViewById(R.id.checkboxLayout);

        // 同意以下协议
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);
        agreementList = (ListView) findViewById(R.id.lv_agreement);
        // These header and footer dividers are rows with no data, so getItemAtPosition returns
        // null for them and the click handler below ignores taps on them.
        agreementList.addHeaderView(createDivider());
        agreementList.addFooterView(createDivider());
        agreementAdapter = new ContractAdapter(null);
        agreementList.setAdapter(agreementAdapter);
        agreementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final EContract contract = (EContract) adapterView.getItemAtPosition(position);
                if (contract != null) {
                    hideKeyBoard();

                    showProgressDialog(R.string.sign_deal_loading);
                    // The base implementation only sets checkState to 1. The progress dialog shown
                    // above is left for the overriding method to handle.
                    BaseThreePartyActi.this.onContractClick(contract.getEcontractId());
                    onEventWithQsName("g_click_sfcg_cgxy");
                }
            }
        });

        prompt = (TextView) findViewById(R.id.prompt);
        promptLayout = findViewById(R.id.promptLayout);

        bankSelectText = (TextView) findViewById(R.id.bankSelectText);
        bankSelectText.setOnClickListener(this);
        bankSelectText.setText(R.string.select_bank);

        // On restricted devices long-press is disabled and the field is capped at 23 characters;
        // the cap applies to the formatted text, spaces included.
        if (DeviceUtil.isRestrictedDevice(that)) {
            accountEdit.setLongClickable(false);
            accountEdit.setFilters(
                    new InputFilter[]{
                            new InputFilter.LengthFilter(23)
                    });
        }

        // Attaches the watcher that regroups the card number into blocks of four.
        addCardNumberFormatter(accountEdit);
    }

    private View createDivider() {
        View divider = new View(that);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.color.text_color_gray);
        return divider;
    }

    private void updateBank(int who, BankInfo bank) {
        // Checkbox visibility follows the bank right away, even when the rest of the update waits
        // on a contract request.
        updateCheckboxVisibility(bank);

        // When loadContracts returns false, the tips, hint and selection stay unchanged until the
        // response handler calls updateBank again with the pending values.
        if (loadContracts(who, bank)) {
            updateBankTips(bank);
            updatePasswordHint(bank);
            if (bank != null) {
                bankSelectText.setText(bank.getName());
            }
            selectedBank = bank;
            selectedIndex = who;
        }
    }

    /**
     * There are three paths: reuse cached contracts, request them from the server (returns false),
     * or build a single local contract and cache it. With no index or no bank it returns true and
     * leaves the adapter untouched.
     */
    protected boolean loadContracts(int who, BankInfo bank) {
        if (who != -1 && bank != null) {
            if (contractsCache.get(who) != null) { // 存在缓存合同
                List<EContract> contracts = contractsCache.get(who);
                agreementAdapter.setContracts(contracts);
            } else if (bank.needsContractLoad()) {
                // The request id is registered through addTaskId, and the response arrives in the
                // handler from getHandler.
                addTaskId(Analytics.getInstance(that).requestContracts(getHandler(), bank.getBankCode()));
                showProgressDialog(R.string.get_bank_econ_list_ing);

                pendingBank = bank;
                pendingIndex = who;
                return false;
            } else {
                List<EContract> contracts = new ArrayList<>();
                contracts.add(EContract.createThirdBankEcon(bank, that));
                contractsCache.put(who, contracts);

                agreementAdapter.setContracts(contracts);
            }
        }
        return true;
    }

    private MessageHandler getHandler() {
        // The handler is created lazily once and reused for every contract request on this screen.
        if (messageHandler == null) {
            messageHandler = new ErrorDisplayHandler(that) {
                @Override
                public void handleMessage(int requestCode, int statusCode, Object obj) {
                    switch (requestCode) {
                        case 1537:
                            dismissProgressDialog();
                            // The payload must be a List; otherwise only the progress dialog is
                            // dismissed and the selection stays as it was.
                            if (obj instanceof List) {
                                List<EContract> contracts = (List<EContract>) obj;
                                pendingBank.markContractsLoaded();
                                // The cache entry is stored before updateBank is called, so the
                                // nested loadContracts takes the cache branch and returns true
                                // instead of requesting again.
                                contractsCache.put(pendingIndex, contracts);
                                agreementAdapter.setContracts(contracts);
                                updateBank(pendingIndex, pendingBank);
                            }
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void handleError(int requestCode, int statusCode, Object obj) {
                    super.handleError(requestCode, statusCode, obj);
                    // On error the progress dialog is closed and the previous selection remains;
                    // pendingBank and pendingIndex are kept until the next request overwrites
                    // them.
                    dismissProgressDialog();
                }
            };
        }
        return messageHandler;
    }

    /**
     * 显示银行选择菜单
     */
    private void showBankPicker() {
        final List<BankInfo> banks = getBankList();
        // With no banks the picker is not shown at all.
        if (banks == null || banks.size() == 0) {
            return;
        }
        List<String> bankNames = new ArrayList<>();
        for (BankInfo bankInfo : banks) {
            String bankIntro = "";
            String payType = bankInfo.getPayType();
            // The pay type picks a suffix for the bank's label; any other value adds nothing. For
            // example, pay type "1" shows the name followed by the bank_recommend text.
            if ("2".equals(payType)) {
                bankIntro = getString(R.string.bank_wangyin);
            } else if ("1".equals(payType)) {
                bankIntro = getString(R.string.bank_recommend);
            } else if ("3".equals(payType)) {
                bankIntro = getString(R.string.bank_zhuanzhang);
            } else if ("4".equals(payType)) {
                bankIntro = getString(R.string.bank_duanxin);
            }
            bankNames.add(bankInfo.getName() + bankIntro);
        }

        final ListPickerDialog dialog = new ListPickerDialog(that);
        dialog.showItems(bankNames);
        dialog.setItemSelectedListener(new ListPickerDialog.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                Logger.info("ThreePartyActi", "onItemSelected " + index);
                // Picker indexes follow the order of banks, so index is the same list position
                // used as the selection index and cache key.
                BankInfo bank = banks.get(index);
                if (!shouldInterceptBankSelect(bank)) {
                    updateBank(index, bank);
                }
                onEventWithQsName("kh_select_bank");
            }
        });
        dialog.show();
    }

    /**
     * Subclasses return true to handle a selection themselves; updateBank is then skipped, but the
     * selection event is still tracked.
     */
    protected boolean shouldInterceptBankSelect(BankInfo bank) {
        // 不拦截
        return false;
    }

    protected void updateBankTips(BankInfo bank) {
        int accountLayoutVisible = View.GONE;
        int passwordLayoutVisible = View.GONE;

        StringBuilder tipsBuilder = new StringBuilder();
        if (bank != null) {
            // The account and password rows are shown only when the bank requires them; with no
            // bank both are hidden.
            accountLayoutVisible = bank.isAccountRequired() ? View.VISIBLE : View.GONE;
            passwordLayoutVisible = bank.isPasswordRequired() ? View.VISIBLE : View.GONE;
            // The multi-QS message takes the bank name twice and is followed by a blank line
            // before any further tip.
            if (!bank.isSupportMultiQs()) {
                String bankName = bank.getName();
                tipsBuilder.append(getString(R.string.bank_not_support_multi_qs, bankName, bankName));
                tipsBuilder.append("\n\n");
            }

            // The Changcheng Gongshang tip replaces the tip-type tips only when both the device
            // flag and the bank flag are true.
            if (DeviceUtil.isChangchengGongshangEnabled(that) && bank.isChangchengBank()) {
                tipsBuilder.append(getString(R.string.bank_tip_changcheng_gongshang));
            } else {
                String tipType = bank.getTipType();
                if ("2".equals(tipType)) {
                    tipsBuilder.append(getString(R.string.bank_tip_wangyin));
                } else if ("3".equals(tipType)) {
                    tipsBuilder.append(getString(R.string.bank_tip_wangyin_2));
                } else if ("1".equals(tipType)) {
                    tipsBuilder.append(getString(R.string.bank_tip_zhuanzhang));
                } else {
                    int len = tipsBuilder.length();
                    if (len > 4) {
                        tipsBuilder.delete(len - 4, len);
                    }
                }
            }
        }

        accountLayout.setVisibility(accountLayoutVisible);
        passwordLayout.setVisibility(passwordLayoutVisible);

        // The prompt area is hidden whenever no tip text was built.
        if (tipsBuilder.length() == 0) {
            promptLayout.setVisibility(View.GONE);
        } else {
            promptLayout.setVisibility(View.VISIBLE);
            prompt.setText(tipsBuilder.toString());
        }
    }

    protected void updateCheckboxVisibility(BankInfo bank) {
        if (hasBank(bank)) {
            checkboxLayout.setVisibility(View.VISIBLE);
        } else {
            checkboxLayout.setVisibility(View.GONE);
        }
    }

    private void updatePasswordHint(BankInfo bank) {
        // A null bank leaves the current hint as it is.
        if (bank != null) {
            CharSequence hint = null;
            if (bank.isCheckBank()) {
                hint = colorHint(getString(R.string.enter_bank_check_pwd));
            } else if (bank.isPhoneBank()) {
                hint = colorHint(getString(R.string.enter_phone_bank_pwd));
            } else {
                hint = colorHint(getString(R.string.three_party_input_bank_password));
            }
            pwEdit.setHint(hint);
        }
    }

    /**
     * The first 3 characters are coloured gray and the rest red, so the hint string must be at
     * least 3 characters long.
     */
    private CharSequence colorHint(String strHint) {
        SpannableString hint = new SpannableString(strHint);
        hint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.important_prompt_red)),
                3, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return hint;
    }

    private boolean hasBank(BankInfo bank) {
        return bank != null;
    }

    @Override
    protected void clickLeftLayout() {
        hideKeyBoard();
        super.clickLeftLayout();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The next-step flow requires, in order, a selected bank, valid input and a ticked
        // agreement, and stops at the first failure with a toast.
        if (R.id.btn_next_step == id) {
            hideKeyBoard();
            if (hasBank(selectedBank)) {
                if (validateInput()) {
                    if (agreementCheckBox.isChecked()) {
                        // Submission goes straight to onSubmitBank only for banks that need
                        // neither account nor password.
                        if (selectedBank.isAccountRequired() || selectedBank.isPasswordRequired()) {
                            // 只要需要账号或者密码，就需要展示确认对话框.
                            showConfirmDialog();
                        } else {
                            onSubmitBank(selectedBank);
                        }
                    } else {
                        toast(R.string.agreement_not_checked);
                    }
                }
            } else {
                toast(R.string.bank_not_selected);
            }
        } else if (R.id.bankSelectText == id) {
            hideKeyBoard();
            showBankPicker();
        }
    }

    /**
     * This is a hook; subclasses override it to open the contract identified by contractId.
     */
    protected void onContractClick(String contractId) {
        checkState = 1; // 选择了合同
    }

    /**
     * 提交银行信息，在点击下一步或确认提交的时候调用。
     *
     * @param bank 银行
     */
    protected void onSubmitBank(final BankInfo bank) {
        // This is a hook called directly or from the confirm dialog; the base only records
        // checkState 2.
        checkState = 2;
    }

    private void showConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(that, false);
        dialog.setTitle(R.string.three_party_confirm_title);
        dialog.setContent(createConfirmView(selectedBank));
        dialog.setNegativeButton(R.string.back_modify, null);
        dialog.setPositiveButton(R.string.confirm_submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits selectedBank as it is at click time.
                onSubmitBank(selectedBank);
            }
        });
        dialog.show();
    }

    /**
     * Bank name and card number are filled in only when the account is required. The password row
     * is hidden when no password is required; otherwise a toggle switches between the real pwEdit
     * text and six asterisks. A hint row is added for check or phone banks.
     */
    private View createConfirmView(BankInfo bank) {
        View confirmView = LayoutInflater.from(that).inflate(
                R.layout.layout_confirm_bank, null);
        final ImageView logoView = (ImageView) confirmView.findViewById(R.id.ivLogo);
        final TextView bankNameView = (TextView) confirmView.findViewById(R.id.tvBankName);
        final TextView bankCardView = (TextView) confirmView.findViewById(R.id.tvBankCard);
        final View passwordContainer = confirmView.findViewById(R.id.ll_password_container);
        final TextView passwordView = (TextView) confirmView.findViewById(R.id.tvPassword);
        final CheckBox showPw = (CheckBox) confirmView.findViewById(R.id.cbShowPw);
        Drawable showPwBg = DrawableUtil.tintDrawable(that, R.drawable.ic_hide_pwd, R.color.toggle_show_pwd_color);
        showPw.setBackgroundDrawable(showPwBg);
        final TextView hintView = (TextView) confirmView.findViewById(R.id.tvHint);
        final View divider1View = confirmView.findViewById(R.id.divider1);
        final View divider2View = confirmView.findViewById(R.id.divider2);

        // 设置参数
        ImageLoader.with(that).setUrl(bank.getLogoUrl())
                .setPlaceholder(R.drawable.logo_empty_large).into(logoView);

        if (bank.isAccountRequired()) {
            bankNameView.setText(bank.getName());
            bankCardView.setText(accountEdit.getText().toString());

            if (!bank.isPasswordRequired()) {
                passwordContainer.setVisibility(View.GONE);
                divider1View.setVisibility(View.GONE);
            } else {
                showPw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        CharSequence password;
                        if (checked) {
                            password = pwEdit.getText().toString();
                        } else {
                            password = "******";
                        }
                        passwordView.setText(password);
                    }
                });

                if (bank.isCheckBank() || bank.isPhoneBank()) {
                    hintView.setVisibility(View.VISIBLE);
                    divider2View.setVisibility(View.VISIBLE);

                    String hintPostfix;
                    String hintNumber;
                    if (bank.isCheckBank()) {
                        hintPostfix = "银行查询";
                        hintNumber = "95568";
                    } else {
                        hintPostfix = "电话银行";
                        hintNumber = "95566";
                    }
                    String bankName = bank.getName();
                    // The hint template is filled with the bank name twice, the channel label, and
                    // the number chosen above.
                    hintView.setText(String.format(
                            getString(R.string.three_party_confirm_hint), bankName, hintPostfix, bankName, hintNumber));
                }
            }
        }

        return confirmView;
    }

    protected void addCardNumberFormatter(EditText mobileText) {
        mobileText.addTextChangedListener(new TextWatcher() {
            // beforeTextLength and onTextLength compare lengths across one edit, buffer receives
            // the new text, and isChanged marks an edit that needs regrouping.
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;
            int location = 0;
            private StringBuffer buffer = new StringBuffer();
            int spaceNumberBefore = 0;

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                spaceNumberBefore = 0;
                for (int i = 0; i < beforeTextLength; i++) {
                    if (s.charAt(i) == ' ') {
                        spaceNumberBefore++;
                    }
                }

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());

                // Edits that keep the length, or leave 3 or fewer characters, are not reformatted.
                // While isChanged is still true, the setText call in afterTextChanged lands here,
                // clears the flag and returns, so the nested afterTextChanged does nothing.
                if (onTextLength == beforeTextLength || onTextLength <= 3
                        || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;

            }

            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    // 当前光标位置
                    location = mobileText.getSelectionEnd();
                    // 去掉所有空格
                    for (int i = 0; i < buffer.length(); ) {
                        if (buffer.charAt(i) == ' ') {
                            buffer.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }
                    // After the spaces are removed, a space is placed at every index where i % 5
                    // == 4. For example, "12345678" becomes "1234 5678".
                    for (int i = 0; i < buffer.length(); i++) {
                        if (4 == i % 5) {
                            // 每4位插入一个空格
                            buffer.insert(i, ' ');
                        }
                    }
                    String newStr = buffer.toString();
                    // When more than one character arrived at once, as with a paste, the caret
                    // goes to the end of the regrouped text.
                    if ((onTextLength - beforeTextLength) > 1) {
                        location = newStr.length();
                    } else {
                        // For a single-character edit, a caret at a multiple of 5 is shifted one
                        // step in the edit's direction to step over the inserted space. For
                        // example, typing the fifth digit turns "12345" with caret 5 into "1234 5"
                        // with caret 6.
                        if (location % 5 == 0) {
                            if (onTextLength > beforeTextLength) {
                                location++;
                            } else if (onTextLength < beforeTextLength) {
                                location--;
                            }
                        }
                    }

                    // The caret is clamped to 0..length so setSelection cannot go out of range.
                    if (location > newStr.length()) {
                        location = newStr.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    mobileText.setText(newStr);
                    Selection.setSelection(mobileText.getText(), location);
                    isChanged = false;
                }
            }
        });
    }

    /**
     * 校验银行卡号和密码输入
     */
    private boolean validateInput() {
        // Spaces added by the formatter are removed before the card number is validated.
        String accountText = accountEdit.getText().toString().replace(" ", "");
        String pwText = pwEdit.getText().toString();

        if (selectedBank.isAccountRequired()) {
            if (TextUtils.isEmpty(accountText)) {
                toast(R.string.bank_account_empty);
                return false;
            } else if (!selectedBank.isAccountCheckSkipped() && !CardNumberValidator.isValid(accountText)) {
                toast(R.string.bank_account_invalid);
                return false;
            }
        }

        if (selectedBank.isPasswordRequired()) {
            // The bank password must be exactly 6 characters; an empty field gets its own message.
            if (pwText.length() == 0) {
                toast(R.string.pw_no_password);
                return false;
            } else if (pwText.length() != 6) {
                toast(R.string.pw_input_password);
                return false;
            }
        }

        return true;
    }

    protected void showTipDialog(String tip) {
        ConfirmDialog errorDialog = new ConfirmDialog(that);
        errorDialog.setMessage(tip);
        errorDialog.show();
    }

    protected void resetState() {
        checkState = 0;
    }

    @Override
    public void clickReload() {
        // Reloading only resets checkState to 0; the selected bank and cached contracts are kept.
        resetState();
    }

    /**
     * The order of the returned list defines the selection indexes and the contractsCache keys.
     */
    protected abstract List<BankInfo> getBankList();

    class ContractAdapter extends BaseAdapter {

        private List<EContract> contracts;

        public ContractAdapter(List<EContract> contracts) {
            this.contracts = contracts;
        }

        public void setContracts(List<EContract> contracts) {
            this.contracts = contracts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which is the state right after initViews.
            return contracts == null ? 0 : contracts.size();
        }

        @Override
        public Object getItem(int position) {
            return getContract(position);
        }

        public EContract getContract(int position) {
            // The position must be within the current list; the list view passes only valid
            // positions.
            return contracts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(that).inflate(
                        R.layout.item_agreement_list, parent, false);
            }

            String agreement = "《" + getContract(position).getEcontractName() + "》";

            final TextView textName = (TextView) convertView.findViewById(R.id.tv_name);
            final View dividerLine = convertView.findViewById(R.id.line);
            // The first row hides its divider line, so a line appears only between contracts.
            if (position == 0) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }

            textName.setText(agreement);
            textName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            return convertView;
        }

    }

}
