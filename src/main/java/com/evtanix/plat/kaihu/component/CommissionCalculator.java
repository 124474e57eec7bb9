/*
 * Trade fee calculator with two modes chosen by chargeTypeGroup. In rate mode a commission rate
 * yields commission, transfer fee, stamp duty and total. In sum mode a total fee is worked back
 * into a rate. Radio and text changes call updateButtonState, which enables the submit button only
 * when every field the chosen mode needs is filled. A click on that button hides the keyboard,
 * validates the input, calls TradeFeeCalculator and passes the result to showResult. Switching
 * mode clears all inputs and hides any shown result.
 */
package com.evtanix.plat.kaihu.component;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.TradeFeeCalculator;
import com.evtanix.plat.kaihu.util.keyboard.DialogKeyboardController;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

/**
 * 交易费用计算器
 */

public class CommissionCalculator extends BaseComp
    implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
    TextWatcher {

  /**
   * Custom keyboard controller; hideKeyboard dismisses it only when it is non-null and showing.
   */
  private DialogKeyboardController keyboardHelper;

  private RadioGroup marketGroup;
  private RadioGroup directionGroup;
  private MyKeyBoardEditText priceInput;
  private MyKeyBoardEditText quantityInput;
  private RadioGroup chargeTypeGroup;
  private MyKeyBoardEditText commissionInput;
  private MyKeyBoardEditText chargeRateInput;
  private LockableButton submitButton;
  private LinearLayout resultLayout;

  /**
   * 计算结果 佣金
   */
  private TextView commissionView;
  /**
   * 计算结果 过户费
   */
  private TextView transferFeeView;
  /**
   * 计算结果 印花税
   */
  private TextView stampTaxView;
  /**
   * 计算结果 总交易费
   */
  private TextView totalView;
  /**
   * 计算结果 佣金率
   */
  private TextView commissionRateView;

  /**
   * Holds the listener given to the overridden addOnLayoutChangeListener. onClick registers it
   * through the parent implementation only while a child has focus.
   */
  View.OnLayoutChangeListener layoutChangeListener;

  public CommissionCalculator(Context context) {
    super(context);
  }


  /**
   * Drops the edit when the edit end lies more than two characters past an existing decimal point.
   * Example: dest "12.3" with dend 4 and the point at index 2 gives 2, so the edit is allowed;
   * dest "12.34" with dend 5 gives 3 > 2, so it is rejected. The check uses the cursor position,
   * not the length of the inserted text.
   */
  private InputFilter decimalFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      String destStr = dest.toString();
      if (destStr.contains(".")) {
        int pointAfter = dend - destStr.indexOf(".");
        if (pointAfter > 2) { // 2 digits
          return "";
        }
      }
      return source;
    }
  };

  /**
   * A lone "." is always accepted. Otherwise, when there is no point yet and the text is already
   * longer than seven characters, new input is dropped, so the integer part stops at eight digits.
   */
  private InputFilter priceFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      String destStr = dest.toString();
      if (TextUtils.equals(source, ".")) {
        return source;
      }
      else if (!destStr.contains(".") && destStr.length() > 7) { // length > 7
        return "";
      }
      return source;
    }
  };


  public CommissionCalculator(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  public CommissionCalculator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

  }

  /**
   * Empty or non-numeric fields throw NumberFormatException, which onClick turns into a tip. Each
   * failed check clears only the field at fault, shows a tip and returns before any result is
   * shown.
   */
  private void calculate() throws NumberFormatException {
    float quantity = Float.valueOf(quantityInput.getText().toString());
    // Example: 150 leaves a remainder of 50 and is rejected; 300 passes. Zero is rejected on its
    // own test because 0 % 100 is 0.
    if (quantity % 100 != 0 || quantity == 0) {
      quantityInput.setText("");
      showTips("成交数量请输入100的整数倍");
      return;
    }
    float price = Float.valueOf(priceInput.getText().toString());
    // Zero and any price above 10000 clear the price field and stop the calculation.
    if (price == 0 || price > 10000) {
      priceInput.setText("");
      showTips("请输入合理的成交价格");
      return;
    }
    TradeFeeCalculator.FeeResult result;
    // 佣金率
    if (chargeTypeGroup.getCheckedRadioButtonId() == R.id.tb_service_charge) {
      float rate = Float.valueOf(chargeRateInput.getText().toString());
      if (rate == 0) {
        chargeRateInput.setText("");
        showTips("佣金率不能为0，请重新输入");
        return;
      } else if (rate > 30) { // 规定最大可输入30，即千分之三
        chargeRateInput.setText("");
        showTips("监管规定佣金率最高为千分之3，请重新输入");
        return;
      }

      // The first flag is true only when the Shanghai A button is checked, and the second only
      // when buy is checked. Any other checked id, or none, passes false.
      result = TradeFeeCalculator.calculateCommission(
          marketGroup.getCheckedRadioButtonId() == R.id.rb_shanghai_a,
          directionGroup.getCheckedRadioButtonId() == R.id.rb_buy,
          price,
          quantity,
          rate);
    }
    // 总手续费
    else {
      float commission = Float.valueOf(commissionInput.getText().toString());
      if (commission == 0) {
        commissionInput.setText("");
        showTips("请输入合理的总手续费");
        return;
      }

      // Sum mode works backwards from the entered total fee. The result is checked after the
      // calculation and rejected when it reports the commission as under the minimum.
      result = TradeFeeCalculator.calculateRateFromSum(
          marketGroup.getCheckedRadioButtonId() == R.id.rb_shanghai_a,
          directionGroup.getCheckedRadioButtonId() == R.id.rb_buy,
          price,
          quantity,
          commission);

      if (result.isCommissionUnderMin()) {
        commissionInput.setText("");
        showTips("请输入合理的总手续费");
        return;
      }
    }

    showResult(result);
  }

  /**
   * && binds tighter than ||, so the final group reads: rate mode with a rate entered, or sum mode
   * with a total entered. When no mode is checked, the button stays disabled.
   */
  private void updateButtonState() {
    //启用计算按钮 必要前提：1.交易类别、交易方向被选 2.各输入框都有内容以后，计算按钮就可点了。
    if (marketGroup.getCheckedRadioButtonId() != -1
        && directionGroup.getCheckedRadioButtonId() != -1
        && (priceInput.getText().length() != 0)
        && (quantityInput.getText().length() != 0)
        && (chargeTypeGroup.getCheckedRadioButtonId() == R.id.tb_service_charge
        && chargeRateInput.getText().length() != 0
        || (chargeTypeGroup.getCheckedRadioButtonId() == R.id.tb_commission_rate
        && commissionInput.getText().length() != 0))) {
      submitButton.enable();
    } else {
      submitButton.disable();
    }
  }

  /**
   * Clears focus from all four inputs before dismissing the keyboard. Any exception is logged at
   * verbose level and swallowed, so a click still goes on to calculate.
   */
  private void hideKeyboard() {
    try {
      priceInput.clearFocus();
      quantityInput.clearFocus();
      commissionInput.clearFocus();
      chargeRateInput.clearFocus();
      if (keyboardHelper != null && keyboardHelper.isShowing()) {
        keyboardHelper.dismissKeyboard();
      }
    } catch (Exception ex) {
      KaiHuLogger.verbose("CommissionCalculator:", String.valueOf(ex));
    }
  }

  private void resetInputs() {
    marketGroup.clearCheck();
    directionGroup.clearCheck();
    priceInput.setText("");
    quantityInput.setText("");
    commissionInput.setText("");
    chargeRateInput.setText("");
  }

  /**
   * Runs on every mode change: inputs are cleared and the result block hidden first, and then only
   * the input row for the chosen mode is shown.
   */
  private void updateVisibilityByType() {
    resetInputs();
    findViewById(R.id.ll_calculator_result).setVisibility(View.GONE);
    if (chargeTypeGroup.getCheckedRadioButtonId() == R.id.tb_service_charge) {
      // 总手续费
      findViewById(R.id.ll_sum_charge).setVisibility(GONE);
      // 佣金率
      findViewById(R.id.ll_commission_rate).setVisibility(View.VISIBLE);
    } else if (chargeTypeGroup.getCheckedRadioButtonId() == R.id.tb_commission_rate) {
      // 总手续费
      findViewById(R.id.ll_sum_charge).setVisibility(View.VISIBLE);
      // 佣金率
      findViewById(R.id.ll_commission_rate).setVisibility(GONE);
    }
  }

  /**
   * Each branch hides the other mode's result row. resultLayout is set visible only in rate mode,
   * while ll_calculator_result is made visible in both modes.
   */
  private void showResult(TradeFeeCalculator.FeeResult result) {
    if (chargeTypeGroup.getCheckedRadioButtonId() == R.id.tb_service_charge) {
      resultLayout.setVisibility(VISIBLE);
      //手续费计算结果
      findViewById(R.id.ll_result_commission_reta).setVisibility(GONE);
      // 佣金
      commissionView.setText(result.getCommission());
      // 过户费
      transferFeeView.setText(result.getTransferFee());
      // 印花税
      stampTaxView.setText(result.getStampDuty());
      // 总交易费
      totalView.setText(result.getSum());

    } else {
      // 佣金率计算结果
      findViewById(R.id.ll_result_service_charge).setVisibility(GONE);
      String resultText;
      // An inaccurate result is formatted with both the rate and the base rate; otherwise only the
      // rate is shown.
      if (result.isInaccurate()) {
        resultText = getContext().getString(R.string.kaihu_extreme_of_double,
            result.getRate(),
            result.getBaseRate());
      } else {
        resultText = getContext().getString(R.string.kaihu_extreme_of, result.getRate());
      }
      commissionRateView.setText(resultText);
      findViewById(R.id.ll_result_commission_reta).setVisibility(VISIBLE);

    }
    findViewById(R.id.ll_calculator_result).setVisibility(View.VISIBLE);
  }



  private void showAlgorithmDialog() {
    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), true);
    confirmDialog.setTitleRes(R.string.kaihu_charge);
    confirmDialog.setScrollContent(LayoutInflater.from(getContext())
        .inflate(R.layout.kaihu_dialog_charge_cal, null));
    confirmDialog.setPositiveButton(R.string.kaihu_ok, null);
    confirmDialog.show();
  }

  /**
   * Every validation failure ends here, and each call builds and shows a new dialog.
   */
  private void showTips(String tip) {
    ConfirmDialog dialog = new ConfirmDialog(getContext(), true);
    dialog.setTitleRes(R.string.kaihu_hint);
    dialog.setContentText(tip);
    dialog.setPositiveButton(R.string.kaihu_ok, null);
    dialog.show();
  }

  /**
   * Stores the listener instead of registering it, so it only takes effect once onClick passes it
   * to the parent implementation.
   */
  @Override
  public void addOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
    layoutChangeListener = listener;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
      // Each text change checks again whether the submit button may be enabled.
      updateButtonState();
  }

  /**
   * isShown also needs every ancestor to be visible, so a hidden parent makes this false.
   */
  public boolean isResultVisible() {
    return resultLayout != null
        && resultLayout.isShown();
  }

  /**
   * A mode change resets the inputs and hides the keyboard. Market or direction changes only
   * update the button state.
   */
  @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (group == chargeTypeGroup) {
      updateVisibilityByType();
      hideKeyboard();
    } else {
      updateButtonState();
    }
  }


  @Override public void onClick(View v) {
    if (v.getId() == com.evtanix.plat.kaihu.R.id.btn_calculator) {
      // The stored layout listener is registered only while a child holds focus, and a relayout is
      // requested when a result is already on screen.
      if (getFocusedChild() != null) {
        super.addOnLayoutChangeListener(layoutChangeListener);
        if (isResultVisible()) {
          requestLayout();
        }
      }
      hideKeyboard();

      try {
        calculate();
      } catch (NumberFormatException ex) {

        showTips("请输入合理的数值范围");
      }
    } else if (v.getId() == R.id.tv_understand_algorithm) {
      showAlgorithmDialog();
    }
  }
}
