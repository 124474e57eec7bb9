/*
 * Drives the account-opening step where the user checks one or both of two options, may tick
 * listed stocks that carry e-contracts, and submits. Outside fragment mode, initView inflates the
 * layout and wires one shared check listener to every checkbox, and loadData requests the open
 * options through the lazily built AccountRequestTask handler. A next tap runs onClick, then an
 * optional contract dialog, then goNext (gem board info and an optional cash notice), then
 * submitSign. submitSign hands any contracts that need signing to the shared AgreementSignDialog,
 * and calls openAccount directly only when none need signing. The stockCheckBoxes list, rebuilt by
 * showStockList, is the state shared by updateButtonState and collectContracts.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.adapter.EContractAdapter;
import com.evtanix.plat.kaihu.component.GemBoardLayout;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.fragment.ApplyResultFragment;
import com.evtanix.plat.kaihu.fragment.step.StepFragment;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.DWStockAccount;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.model.OfStockWrap;
import com.evtanix.plat.kaihu.model.OpenAccount;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.util.AgreementSignDialog;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.ExpandListView;
import core.net.task.handler.AccountRequest;

import java.util.ArrayList;
import java.util.List;

public class OpenAccountActi extends BaseActivity {

    private GemBoardLayout gemBoardLayout;

    private LockableButton nextButton;

    CheckBox checkBoxOne;

    CheckBox checkBoxTwo;

    LinearLayout bottomLayout;

    /**
     * The order here sets the order of codes in getSelectedOptions: check_three_helper maps to 1
     * and check_galaxy to 2.
     */
    private int[] checkBoxIds = {R.id.check_three_helper, R.id.check_galaxy};

    private CheckBox agreeCheckBox;

    AccountManager2 accountManager;

    private AccountRequest accountRequest;

    private DWStockAccount stockAccount;

    EContractAdapter stockAdapter;

    /**
     * Filled by collectSignStocks with only the stocks whose isNeedSign is true.
     */
    List<OfStockWrap.OfStock> signStocks = new ArrayList<OfStockWrap.OfStock>();

    /**
     * Built once by getSigner and reused for every later signAll call.
     */
    private AgreementSignDialog signHelper;

    /**
     * Holds each checkbox made by createStockCheckBox. showStockList clears and refills it, and
     * updateButtonState and collectContracts read it.
     */
    private List<CheckBox> stockCheckBoxes = new ArrayList<CheckBox>();

    /**
     * Creates the handler on first use and returns the same instance afterwards, so every request
     * from this screen reports to one handler bound to this activity.
     */
    final AccountRequest getHandler() {
        if (null == accountRequest) {
            accountRequest = new AccountRequestTask(this, that);
        }
        return accountRequest;
    }

    /**
     * When this holds a non-empty e-contract id, a next tap shows that contract in a dialog before
     * going on; otherwise onClick calls goNext directly.
     */
    EContract currentContract;

    @Override
    protected void clickReload() {
        super.clickReload();
        // Reload re-runs the whole options load after the base class has handled the click.
        loadData();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window when it does open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        String title = getString(R.string.dw_kh_account_title);
        setMidText(title);
        setBackType(4);
        setRightClickType(3);
        accountManager = AccountManager2.getInstance(that);
        accountManager.onPageShow(null, title);

        // In fragment mode the step is hosted by a fragment, and initViews never runs, so every
        // view field here stays null.
        if (AccountManager.isFragmentMode(that)) {
            showFrament(ApplyResultFragment.create(StepFragment.class, this));
        } else {
            setContentView(R.layout.dw_kh_apply_selector);
            initViews();
            loadData();
        }
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        // The gem board layout is created in code rather than found in the inflated layout; goNext
        // reads its state.
        gemBoardLayout = new GemBoardLayout(that);
        nextButton = (LockableButton) findViewById(R.id.next_step);
        checkBoxOne = (CheckBox) findViewById(R.id.check_three_helper);
        checkBoxTwo = (CheckBox) findViewById(R.id.check_galaxy);
        bottomLayout = (LinearLayout) findViewById(R.id.lay_4);
        ExpandListView stockLayout = (ExpandListView) findViewById(R.id.stock_select);
        agreeCheckBox = (CheckBox) findViewById(R.id.select_stocks);
        stockAdapter = new EContractAdapter(that);
        stockLayout.bindAdapter(stockAdapter);
        // Item clicks on the stock list go to StockClickListener, which keeps a reference to this
        // activity.
        stockLayout.setItemClickListener(new StockClickListener(this));
        // One listener is shared by both option boxes, the agree box and, through
        // createStockCheckBox, every stock box.
        checkBoxOne.setOnCheckedChangeListener(checkListener);
        checkBoxTwo.setOnCheckedChangeListener(checkListener);
        agreeCheckBox.setOnCheckedChangeListener(checkListener);

        // The notice checks run in this order, so a custom notice set later replaces any appended
        // tips text, and hiding applies whichever text is set.
        if (AccountManager.isShowMobileTips(that)) {
            TextView tv = (TextView) findViewById(R.id.tv_notice);
            tv.append("\n" + getString(R.string.dw_account_open_openMobile_tips));
        }

        if (AccountManager.isHideNotice(that) || AccountManager.isNoticeDisabled(that)) {
            findViewById(R.id.tv_notice).setVisibility(View.GONE);
        }
        if (AccountManager.isCustomNotice(that)) {
            ((TextView) findViewById(R.id.tv_notice)).setText(R.string.dw_account_open_notice1);
        }
        if (AccountManager.isSingleContractSign(that)) {
            // In single-contract mode both options start unchecked, so the user has to pick one.
            checkBoxOne.setChecked(false);
            checkBoxTwo.setChecked(false);
        }
    }


    /**
     * True when the code string holds 1 or 2. For example, with only check_galaxy checked the
     * string is "2", which passes.
     */
    private boolean hasSelectedOption() {
        String options = getSelectedOptions();
        return options.contains("1") || options.contains("2");
    }

    CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeListener(this);

    /**
     * Next is released when at least one option is checked. The exception is a visible, unchecked
     * agree box while some checked stock carries a non-empty contract list. For example, with
     * option 1 checked, the agree box shown but clear and one checked stock with two contracts,
     * the button locks. With no option checked it always locks.
     */
    final void updateButtonState() {
        if (checkBoxOne.isChecked() || checkBoxTwo.isChecked()) {
            if (agreeCheckBox.isShown() && !agreeCheckBox.isChecked()) {
                for (CheckBox cb : stockCheckBoxes) {
                    if (cb.isChecked()) {
                        Object o = cb.getTag();
                        if (o instanceof OfStockWrap.OfStock) {
                            List<EContract> contracts = ((OfStockWrap.OfStock) o).geteContracts();
                            if (!(null == contracts || contracts.isEmpty())) {
                                nextButton.lock();
                                return;
                            }
                        }
                    }
                }
            }
            nextButton.release();
        } else {
            nextButton.lock();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // At least one option must be checked, otherwise a toast is shown. The click event is
        // logged whether or not this check passes.
        if (R.id.next_step == v.getId()) {  // 下一步
            if (hasSelectedOption()) {
                hideSoftInputFromWindow();
                if (null != currentContract && !TextUtils.isEmpty(currentContract.getEcontractId())) {
                    showContractDialog(currentContract);
                } else {
                    goNext();
                }
            } else {
                toast(R.string.dw_kh_account_step_apply_error_tips);
            }
            onEventWithQsName("g_click_klzh_btn_next");
        }
    }

    @Override
    protected void onGoMainActi() {
        super.onGoMainActi();
        onEventWithQsName("g_click_klzh_btn_back");
    }

    @Override
    public void onResume() {
        super.onResume();
        onEventWithQsName("g_page_klzh");
    }

    /**
     * 提示窗口
     */
    private void showNotice(String message) {
        ConfirmDialog d = new ConfirmDialog(that, false);
        d.setHeadText("告知函");
        d.setMessageText(message);
        d.setCancelable(false);
        d.setConfirmButton(R.string.dw_button_key_ok, new NoticeConfirmListener(this, message));
        d.setCancelButton(R.string.dw_button_key_cancel, new NoticeCancelListener(this));
        d.show();
    }

    final void goNext() {
        // Stops a second submission while a request is still in progress.
        if (isProgressIng()) {
            Logger.debug("OpenAccountActi", "isReqing");
            return;
        }
        // stockAccount is filled only when the gem board is opened. Otherwise it is null, and
        // openAccount sends that.
        stockAccount = null;
        if (gemBoardLayout.isOpenChuangyeban()) {
            // Returns without submitting when the contact info check fails.
            if (!gemBoardLayout.checkContactInfo()) {
                return;
            }
            stockAccount = new DWStockAccount();
            fillAccountInfo(stockAccount);
        }

        // With the cash notice enabled and at least one stock checked, submission stops here. The
        // dialog's next button is handled by NextDialogListener.
        if (AccountManager.isShowCashNotice(that) && !TextUtils.isEmpty(getCheckedStockIds())) {
            ConfirmDialog d = new ConfirmDialog(that, true);
            d.setContentText("您正在开通现金宝业务，请认真阅读现金宝相关协议，点击下一步即代表您已阅读并同意开通此项业务。");
            d.setConfirmButton(R.string.dw_button_key_next, new NextDialogListener(this));
            d.show();
            return;
        }

        submitSign();
    }

    /**
     * 提交开户
     */
    final void openAccount() {
        // Sends the option codes, the '||'-joined checked stock ids and stockAccount, which is
        // null unless the gem board is open. The response arrives at the handler from getHandler.
        showProgressDialog(R.string.dw_kh_apply_step_apply_tips);
        accountManager.openAccount(getHandler(), getSelectedOptions(), getCheckedStockIds(), stockAccount, null, null);
        onEventWithQsName("kh_btn_openaccount_next");
    }

    /**
     * Joins codes with '||' in checkBoxIds order. Both checked gives "1||2", only the second gives
     * "2", and none gives an empty string.
     */
    private String getSelectedOptions() {
        StringBuilder result = new StringBuilder("");
        for (int checkBoxId : checkBoxIds) {
            CheckBox cb = (CheckBox) findViewById(checkBoxId);
            if (cb.isChecked()) {
                if (result.length() != 0) {
                    result.append("||");
                }
                if (R.id.check_three_helper == checkBoxId) {
                    result.append("1");
                } else if (R.id.check_galaxy == checkBoxId) {
                    result.append("2");
                }
            }
        }
        return result.toString();
    }

    /**
     * Walks the direct children of layout_expand_child and skips the divider views. It joins the
     * id of each checked stock box with '||'; for example, a and c checked out of a, b, c gives
     * "a||c". The result is empty when no stock is checked.
     */
    private String getCheckedStockIds() {
        StringBuilder result = new StringBuilder();
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_expand_child);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof CheckBox) {
                CheckBox cb = (CheckBox) child;
                if (cb.isChecked()) {
                    Object obj = cb.getTag();
                    if (obj instanceof OfStockWrap.OfStock) {
                        OfStockWrap.OfStock stock = (OfStockWrap.OfStock) obj;
                        if (result.length() != 0) {
                            result.append("||");
                        }
                        result.append(stock.id);
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Takes contracts only from checked stocks that both need signing and have a non-empty list. A
     * checked stock with contracts but no signing need adds nothing here, although
     * updateButtonState would still count it.
     */
    private List<EContract> collectContracts() {
        List<EContract> contracts = new ArrayList<EContract>();
        for (CheckBox cb : stockCheckBoxes) {
            if (cb.isChecked()) {
                Object o = cb.getTag();
                if (o instanceof OfStockWrap.OfStock) {
                    OfStockWrap.OfStock of = (OfStockWrap.OfStock) o;
                    List<EContract> list = of.geteContracts();
                    if (of.isNeedSign() && null != list && !list.isEmpty()) {
                        contracts.addAll(list);
                    }
                }
            }
        }
        return contracts;
    }

    /**
     * Auto-dismiss is turned off. Previews are shown unless silent signing is configured.
     */
    private AgreementSignDialog getSigner() {
        if (null == signHelper) {
            signHelper = AgreementSignDialog.create(this);
            signHelper.setAutoDismiss(false);
            signHelper.setShowPreview(!AccountManager.isSignSilently(that));
            signHelper.setCallback(new SignCallback(this));
        }
        return signHelper;
    }

    /**
     * When any contract needs signing, the agree box must be checked; then all contracts go to the
     * signer in one signAll call under a progress dialog. With nothing to sign, the account is
     * opened at once.
     */
    final void submitSign() {
        List<EContract> contracts = collectContracts();
        if (!contracts.isEmpty()) {
            if (agreeCheckBox.isChecked()) {
                showProgressDialog(getString(R.string.dw_downloading));
                getSigner().signAll(contracts);
            } else {
                toast("请先勾选同意签署协议");
            }
        } else {
            openAccount();
        }
    }

    private void showContractDialog(EContract contract) {
        ConfirmDialog dialog = new ConfirmDialog(that, false);
        dialog.setTitleVisibility(8);
        // Continue passes this contract to ContractDialogConfirmListener, and close goes to
        // DialogCancelListener.
        dialog.setConfirmButton(R.string.dw_button_key_continue, new ContractDialogConfirmListener(this, contract));
        dialog.setCancelButton(R.string.dw_kh_close, new DialogCancelListener(this));
        dialog.setOnShowListener(new ShowListener(this, contract, dialog));
        // The current option codes are attached as the exchange_kind extra before showContract, so
        // the contract that is shown already carries them.
        if (AccountManager.isNeedExchangeKind(that)) {
            contract.putExtra("exchange_kind", getSelectedOptions());
        }
        ActivityHelper.showContract(this, contract, dialog);
    }

    private void loadData() {
        // Clears any progress dialog left from an earlier request before the loading pager takes
        // over. The request's task id is registered with addTaskId.
        dismissProgressDialog();
        if (AccountManager.isShowCheckLayout(that)) {
            findViewById(R.id.check_layout).setVisibility(View.VISIBLE);
            hideSoftInputFromWindow();
        }
        showLoadingPager(R.string.dw_kh_apply_bp_loading);
        addTaskId(accountManager.loadOpenOptions(getHandler()));
    }

    /**
     * Copies the gem board flag and the contact name and phone into the account. A null account is
     * ignored.
     */
    private void fillAccountInfo(DWStockAccount account) {
        if (null == account) {
            return;
        }
        account.setOpenChuangye(gemBoardLayout.isOpenChuangyeban());
        account.setContactPerson(gemBoardLayout.getName());
        account.setContactTel(gemBoardLayout.getPhone());
    }

    /**
     * Returns false when a dialog takes over. In single-contract mode with exactly one returned
     * contract, it shows that contract. Otherwise, a non-empty notice text shows the notice
     * dialog. True means neither dialog was shown.
     */
    private boolean checkOpenAccount(OpenAccount openAccount) {
        if (AccountManager.isSingleContractSign(that)) {
            List<EContract> contractList = openAccount.getEContracts();
            if (contractList != null && contractList.size() == 1) {
                ConfirmDialog dialog = new ConfirmDialog(that, true);
                dialog.setConfirmButton(R.string.dw_kh_simulation_page_actionbar_leftbtn,
                        new ContractConfirmListener(this));
                ActivityHelper.showContract(this, contractList.get(0), dialog);
                return false;
            }
        }
        String notice = openAccount.getNotice();
        if (!TextUtils.isEmpty(notice)) {
            showNotice(notice);
            return false;
        }
        return true;
    }

    private void loadStockDetail(OfStockWrap.OfStock stock) {
        addTaskId(accountManager.loadStockDetail(getHandler(), stock.id));
    }

    /**
     * Always reveals the expand area and removes old boxes first, so a null or empty list leaves
     * an empty visible section. Dividers frame the items: for three stocks the children are full
     * divider, box, inset divider, box, inset divider, box, full divider.
     */
    private void showStockList(List<OfStockWrap.OfStock> stocks) {
        findViewById(R.id.layout_expand).setVisibility(View.VISIBLE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_expand_child);
        layout.removeAllViews();
        stockCheckBoxes.clear();
        if (null == stocks || stocks.size() == 0) {
            return;
        }
        for (int i = 0, c = stocks.size(); i < c; i++) {
            if (0 == i) {
                layout.addView(createDivider(false));
            }
            layout.addView(createStockCheckBox(stocks.get(i)));
            if (i < c - 1) {
                layout.addView(createDivider(true));
            } else if (i == c - 1) {
                layout.addView(createDivider(false));
            }
        }
    }

    /**
     * Keeps only stocks that need signing. When any exist, it shows progress and requests the
     * detail of the first one only.
     */
    private void collectSignStocks(List<OfStockWrap.OfStock> stocks) {
        signStocks.clear();
        for (OfStockWrap.OfStock st : stocks) {
            if (st.isNeedSign()) {
                signStocks.add(st);
            }
        }
        if (!signStocks.isEmpty()) {
            showProgressDialog(R.string.dw_kh_apply_step_getstock_tips);
            loadStockDetail(signStocks.get(0));
        }
    }

    /**
     * Uses a fresh dialog with SignResultCallback instead of the shared one from getSigner, so the
     * auto-dismiss and preview settings made there are not applied.
     */
    private void signContract(EContract contract) {
        showProgressDialog(R.string.dw_downloading);
        AgreementSignDialog sign = AgreementSignDialog.create(this);
        sign.setCallback(new SignResultCallback(this));
        sign.sign(contract);
    }

    private CheckBox createStockCheckBox(OfStockWrap.OfStock stock) {
        CheckBox checkBox;
        checkBox = (CheckBox) LayoutInflater.from(that).inflate(R.layout.dw_multi_select_item, null);
        int height = getResources().getDimensionPixelSize(R.dimen.dw_multi_select_item_height);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        // A stock that reports itself checked also checks the agree box, so preselected stocks
        // count as agreed.
        boolean checked = stock.checked(that);
        if (checked) {
            agreeCheckBox.setChecked(true);
        }
        checkBox.setChecked(checked);
        // The stock rides on the tag; getCheckedStockIds and collectContracts read it back from
        // there.
        checkBox.setTag(stock);
        checkBox.setText(stock.name);
        // The listener is attached after setChecked, so the initial state does not fire it.
        checkBox.setOnCheckedChangeListener(checkListener);
        stockCheckBoxes.add(checkBox);
        return checkBox;
    }

    /**
     * A true lmp adds a left margin, giving the inset dividers between items; false gives the
     * full-width dividers at both ends.
     */
    private View createDivider(boolean lmp) {
        View divider = new View(that);
        int height = getResources().getDimensionPixelSize(R.dimen.dw_divider_height);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        if (lmp) {
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.dw_divider_height_margin_left);
        }
        divider.setLayoutParams(lp);
        divider.setBackgroundResource(R.color.dw_grey_line_color);
        return divider;
    }
}
