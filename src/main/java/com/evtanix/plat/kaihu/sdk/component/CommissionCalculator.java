/*
 * Trading fee calculator with two tabs. One tab turns price, quantity and commission rate into the
 * total fee, commission, transfer fee and stamp duty; the other derives the commission rate from a
 * total fee. The four inputs share one dialog keyboard, input filters cap the decimals and digits,
 * and every text or radio change re-checks whether the calculate button may be unlocked. Pressing
 * it validates the numbers, clears the bad field and shows a tip dialog on any rejection;
 * otherwise it hands the numbers to TradeFeeCalculator and shows that tab's result block.
 * Switching tabs clears all inputs and hides the results.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.TradeFeeCalculator;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.keyboard.KeyboardController;
import com.evtanix.plat.kaihu.util.keyboard.DialogKeyboardController;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

public class CommissionCalculator extends BaseComp implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        TextWatcher {
    
    private RadioGroup tabGroup;
    private RadioGroup transactionObjRg;//exchangeProductRadioGroup 交易品种
    private RadioGroup transactionWayRg;//transactionDealWayRadioGroup 交易分类
    private MyKeyBoardEditText priceEt;//成交价格
    private MyKeyBoardEditText countEt;//成交数量
    private MyKeyBoardEditText sumChargeEt;//总手续费
    private MyKeyBoardEditText commissionRateEt;//佣金比例
    private LockableButton calculatorBtn;//计算按钮
    //手续结果
    private TextView serviceChargeTv;
    private TextView commissionTv;//佣金
    private TextView transferFeeTv;//过户费
    private TextView stampDutyTv;//印花费
    //佣金比例结果
    private TextView commissionRateTv;//佣金比例
    
    private LinearLayout resultService;
    
    /**
     * Stored by the addOnLayoutChangeListener override below, and registered on the view only when
     * calculate is pressed while an input has focus.
     */
    View.OnLayoutChangeListener listener;
    
    private DialogKeyboardController mCustomSoftInput;
    
    /**
     * Allows at most two digits after the decimal point. With dest "12.34" and the cursor at the
     * end, dend 5 minus dot index 2 gives 3, so the new character is dropped. Returning "" rejects
     * the edit; returning source accepts it unchanged.
     */
    private InputFilter limit2 = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String text = dest.toString();
            if (text.contains(".")) {
                int end1 = text.indexOf(".");
                int gap = dend - end1;
                if (gap > 2) {
                    return "";
                }
            }
            return source;
        }
    };
    
    /**
     * Caps the integer part: while dest has no dot and already holds 8 characters, further input
     * is dropped, but "." is always let through. For example, "12345678" refuses a ninth digit but
     * accepts ".".
     */
    private InputFilter limit8 = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String text = dest.toString();
            if (TextUtils.equals(source, ".")) {
                return source;
            }
            if (!text.contains(".") && text.length() > 7) {
                return "";
            }
            return source;
        }
    };
    
    public CommissionCalculator(Context context) {
        super(context);
    }
    
    public CommissionCalculator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CommissionCalculator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.comp_commission_calculator, this, true);
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        transactionObjRg = (RadioGroup) findViewById(R.id.transaction_object_rg);
        transactionWayRg = (RadioGroup) findViewById(R.id.transaction_way_rg);
        priceEt = (MyKeyBoardEditText) findViewById(R.id.et_transaction_price);
        priceEt.setKeyboardType(7);
        priceEt.setSoftInput(getCustomSoftInput());
        priceEt.setFilters(new InputFilter[]{limit2});
        countEt = (MyKeyBoardEditText) findViewById(R.id.et_deal_count);
        countEt.setKeyboardType(7);
        countEt.setSoftInput(getCustomSoftInput());
        sumChargeEt = (MyKeyBoardEditText) findViewById(R.id.et_sum_charge);
        sumChargeEt.setKeyboardType(7);
        sumChargeEt.setSoftInput(getCustomSoftInput());
        // Filters run in array order, so the total-fee field gets both the two-decimal limit and
        // the eight-digit integer limit.
        sumChargeEt.setFilters(new InputFilter[]{limit2, limit8});
        commissionRateEt = (MyKeyBoardEditText) findViewById(R.id.et_commission_rate);
        commissionRateEt.setKeyboardType(7);
        commissionRateEt.setSoftInput(getCustomSoftInput());
        commissionRateEt.setFilters(new InputFilter[]{limit2});
        serviceChargeTv = (TextView) findViewById(R.id.tv_service_charge);
        commissionTv = (TextView) findViewById(R.id.tv_commission);
        transferFeeTv = (TextView) findViewById(R.id.tv_transfer_fee);
        stampDutyTv = (TextView) findViewById(R.id.tv_stamp_duty);
        commissionRateTv = (TextView) findViewById(R.id.tv_commission_rate);
        ((RadioButton) tabGroup.findViewById(R.id.rb_deduct)).setChecked(true);
        calculatorBtn = (LockableButton) findViewById(R.id.btn_calculator);
        calculatorBtn.lock();
        resultService = (LinearLayout) findViewById(R.id.result_service);
        initView();
        addListener();
        clearAllFocus();
    }
    
    private void initView() {
        // Resetting on each tab switch keeps the inputs and results of one mode from carrying over
        // into the other.
        clearData();
        findViewById(R.id.ll_result).setVisibility(View.GONE);
        // Shows one of the two input rows, depending on which tab is checked.
        int tab = tabGroup.getCheckedRadioButtonId();
        if (tab == R.id.rb_deduct) {
            findViewById(R.id.ll_input_commission_rate).setVisibility(GONE);
            findViewById(R.id.ll_input_service_charge).setVisibility(VISIBLE);
        } else if (tab == R.id.rb_commission_rate) {
            findViewById(R.id.ll_input_commission_rate).setVisibility(VISIBLE);
            findViewById(R.id.ll_input_service_charge).setVisibility(GONE);
        }
    }
    
    private void addListener() {
        findViewById(R.id.ll_fee_desc).setOnClickListener(this);
        calculatorBtn.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        transactionObjRg.setOnCheckedChangeListener(this);
        transactionWayRg.setOnCheckedChangeListener(this);
        priceEt.addTextChangedListener(this);
        countEt.addTextChangedListener(this);
        sumChargeEt.addTextChangedListener(this);
        commissionRateEt.addTextChangedListener(this);
    }
    
    /**
     * Overrides View.addOnLayoutChangeListener so that it only stores the listener; onClick
     * registers it later through super.
     */
    public void addOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        this.listener = listener;
    }
    
    private void clearData() {
        // On tab switches, these calls fire the listeners added by addListener, which lock the
        // calculate button again.
        transactionObjRg.clearCheck();
        transactionWayRg.clearCheck();
        priceEt.setText("");
        countEt.setText("");
        sumChargeEt.setText("");
        commissionRateEt.setText("");
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tab change resets the whole form; changes in the other two groups only update the
        // button state.
        if (group == tabGroup) {
            if (checkedId == R.id.rb_deduct) {
                StatsReporter.trackEvent(getContext(), "g_jx_click_dbsxf");
            } else {
                StatsReporter.trackEvent(getContext(), "g_jx_click_gsyyl");
            }
            initView();
            clearAllFocus();
        } else {
            changeCalculatorBtState();
        }
    }
    
    private void changeCalculatorBtState() {
        // Unlocks only when both radio groups have a choice, price and count are non-empty, and
        // the field the checked tab needs is non-empty: commission rate for deduct, total fee for
        // the rate tab. It checks only that the fields are filled; value ranges are checked in
        // calculator.
        if (transactionObjRg.getCheckedRadioButtonId() != -1
                && transactionWayRg.getCheckedRadioButtonId() != -1
                && priceEt.getText().length() != 0
                && countEt.getText().length() != 0
                && ((tabGroup.getCheckedRadioButtonId() == R.id.rb_deduct
                && commissionRateEt.getText().length() != 0)
                || (tabGroup.getCheckedRadioButtonId() == R.id.rb_commission_rate
                && sumChargeEt.getText().length() != 0))) {
            calculatorBtn.release();
        } else {
            calculatorBtn.lock();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_calculator) {
            if (getFocusedChild() != null) {
                // Calls super so the stored listener is really attached to the view; a relayout is
                // requested only when fee results are already showing.
                super.addOnLayoutChangeListener(listener);
                if (hasResult()) {
                    requestLayout();
                }
            }
            clearAllFocus();
            // Float.valueOf throws NumberFormatException on text such as a lone ".", and that case
            // is answered with a tip dialog.
            try {
                calculator();
            } catch (NumberFormatException e) {
                showTipsDialog("\u8bf7\u8f93\u5165\u5408\u7406\u7684\u6570\u503c\u8303\u56f4");
            }
        } else if (v.getId() == R.id.ll_fee_desc) {
            showChargeDialog();
        }
    }
    
    private void calculator() throws NumberFormatException {
        //检测可输入项
        //成交数量应为100的整数倍
        float count = Float.valueOf(countEt.getText().toString());
        // Quantity must be a non-zero multiple of 100: 300 passes, while 250 leaves a remainder of
        // 50 and is rejected. Each rejection clears only the offending field and returns before
        // any calculation.
        if (count % 100 != 0 || count == 0) {
            countEt.setText("");
            showTipsDialog("\u6210\u4ea4\u6570\u91cf\u8bf7\u8f93\u5165100\u7684\u6574\u6570\u500d");
            return;
        }
        //成交价格非法
        float price = Float.valueOf(priceEt.getText().toString());
        // Price must be non-zero and at most 10000.
        if (price == 0 || price > 10000) {
            priceEt.setText("");
            showTipsDialog("\u8bf7\u8f93\u5165\u5408\u7406\u7684\u6210\u4ea4\u4ef7\u683c");
            return;
        }
        TradeFeeCalculator.FeeResult feeResult = null;
        int tab = tabGroup.getCheckedRadioButtonId();
        if (tab == R.id.rb_deduct) {
            StatsReporter.trackEvent(getContext(), "g_jx_click_dbsxf_btn");
            //佣金比例
            float commissionRate = Float.valueOf(commissionRateEt.getText().toString());
            // Commission rate must be non-zero and at most 30; each bound has its own tip.
            if (commissionRate == 0) {
                commissionRateEt.setText("");
                showTipsDialog("\u4f63\u91d1\u7387\u4e0d\u80fd\u4e3a0\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                return;
            }
            if (commissionRate > 30) {
                commissionRateEt.setText("");
                showTipsDialog("\u76d1\u7ba1\u89c4\u5b9a\u4f63\u91d1\u7387\u6700\u9ad8\u4e3a\u5343\u5206\u4e4b3\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                return;
            }
            // The two booleans tell TradeFeeCalculator whether the simple-product and purchase
            // options are checked; any other choice passes false.
            feeResult = TradeFeeCalculator.calculateCommission(transactionObjRg.getCheckedRadioButtonId() == R.id
                            .rb_simple_product,
                    transactionWayRg.getCheckedRadioButtonId() == R.id.rb_purchase_way, price, count, commissionRate);
        } else {
            StatsReporter.trackEvent(getContext(), "g_jx_click_gsyyl_btn");
            //总手续费非法
            float sumCharge = Float.valueOf(sumChargeEt.getText().toString());
            if (sumCharge == 0) {
                sumChargeEt.setText("");
                showTipsDialog("\u8bf7\u8f93\u5165\u5408\u7406\u7684\u603b\u624b\u7eed\u8d39");
                return;
            }
            //调用计算
            feeResult = TradeFeeCalculator.calculateRateFromSum(transactionObjRg.getCheckedRadioButtonId() == R.id
                            .rb_simple_product,
                    transactionWayRg.getCheckedRadioButtonId() == R.id.rb_purchase_way, price, count, sumCharge);
            //最小佣金
            if (feeResult.isCommissionUnderMin()) {
                sumChargeEt.setText("");
                showTipsDialog("\u8bf7\u8f93\u5165\u5408\u7406\u7684\u603b\u624b\u7eed\u8d39");
                return;
            }
        }
        //结果展示
        showCalculatorResultView(feeResult);
    }
    
    private void clearAllFocus() {
        try {
            priceEt.clearFocus();
            countEt.clearFocus();
            sumChargeEt.clearFocus();
            commissionRateEt.clearFocus();
            // The keyboard is dismissed only if it was created and is showing; any exception here
            // is logged instead of thrown.
            if (mCustomSoftInput != null && mCustomSoftInput.isShowing()) {
                mCustomSoftInput.dismissKeyboard();
            }
        } catch (Exception e) {
            Logger.error("CommissionCalculator:", String.valueOf(e));
        }
    }
    
    private void showCalculatorResultView(TradeFeeCalculator.FeeResult feeResult) {
        // Picks the result block by tab: the four fee amounts for deduct, otherwise one formatted
        // rate string.
        if (tabGroup.getCheckedRadioButtonId() == R.id.rb_deduct) {
            resultService.setVisibility(VISIBLE);
            findViewById(R.id.rl_commission_rate).setVisibility(GONE);
            serviceChargeTv.setText(feeResult.getSum());
            commissionTv.setText(feeResult.getCommission());
            transferFeeTv.setText(feeResult.getTransferFee());
            stampDutyTv.setText(feeResult.getStampDuty());
        } else {
            findViewById(R.id.result_service).setVisibility(GONE);
            findViewById(R.id.rl_commission_rate).setVisibility(VISIBLE);
            String commissionRate = "";
            // When the result is flagged inaccurate, a two-argument string shows the base rate
            // beside the computed rate.
            if (feeResult.isInaccurate()) {//需要提示基准佣金比例
                commissionRate = getContext().getString(R.string.kaihu_extreme_of_double, feeResult.getRate(),
                        feeResult.getBaseRate());
            } else {
                commissionRate = getContext().getString(R.string.kaihu_extreme_of, feeResult.getRate());
            }
            commissionRateTv.setText(commissionRate);
        }
        findViewById(R.id.ll_result).setVisibility(VISIBLE);
    }
    
    private void showChargeDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext(), true);
        dialog.setTitleRes(R.string.kaihu_charge);
        dialog.setScrollContent(LayoutInflater.from(getContext()).inflate(R.layout.kaihu_dialog_charge_cal, null));
        dialog.setConfirmButton(R.string.kaihu_ok, null);
        dialog.show();
    }
    
    private void showTipsDialog(String tip) {
        ConfirmDialog dialog = new ConfirmDialog(getContext(), true);
        dialog.setTitleRes(R.string.kaihu_hint);
        dialog.setMessageText(tip);
        dialog.setConfirmButton(R.string.kaihu_ok, null);
        dialog.show();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        changeCalculatorBtState();
    }
    
    public boolean hasResult() {
        // True only while the fee breakdown block is on screen; isShown also requires every
        // ancestor to be visible.
        return resultService != null && resultService.isShown();
    }
    
    @Override
    public void stop() {
        // Stopping clears focus and dismisses the shared keyboard if it is showing.
        clearAllFocus();
    }
    
    public KeyboardController getCustomSoftInput() {
        // Created once and shared by all four inputs. getContext() must be an Activity. (The sdk
        // portal's MainActi hid its banner while this keyboard showed; that host is not in the app.)
        if (mCustomSoftInput == null) {
            mCustomSoftInput = new DialogKeyboardController((Activity) getContext());
        }
        
        return mCustomSoftInput;
    }
}
