/*
 * Provides password helpers for subclasses: switching whether password fields show their text,
 * showing the password rule dialog, validating trade and fund passwords, and checking password
 * strength live as the user types. validatePassword first runs the strength rules through
 * checkPasswordRules, and only if they pass does it check length and confirmation.
 * checkPasswordRules reads the stored ID card and phone numbers on each call and passes them to
 * checkPasswordStrength. DeviceUtil.isStrictDigitRule picks a consecutive-digit limit of 2 or 3.
 * Both the rule dialog and the strength check use that same flag, so the text shown matches the
 * limit that is enforced.
 */
package com.evtanix.plat.kaihu.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.storage.AccountPrefs;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePwdActi extends BaseActivity {

    /**
     * 设置密码输入框是否可见
     *
     * @param visible 是否可见
     * @param views 密码输入框
     */
    protected void setPasswordVisible(boolean visible, EditText... views) {
        for (EditText view : views) {
            if (visible) {
                view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                view.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the caret after the last character, e.g. at position 6 for a six-character
            // password, so typing continues at the end after the toggle.
            view.setSelection(view.getText().length()); // 将光标放置于密码末尾的位置
        }
    }

    /**
     * 显示密码的规则
     */
    protected void showPwdRule() {
        ConfirmDialog dialog = new ConfirmDialog(that, true);
        dialog.setTitle(R.string.pw_rule_title);
        String rule;
        // This is the same flag checkPasswordStrength reads for its filter, so the example shown
        // (123XXX or 1234XX) matches the run length that is actually rejected.
        if (DeviceUtil.isStrictDigitRule(that)) {
            rule = "连续的数字不能超过2个，如123XXX、432XXX均不符合要求；";
        } else {
            rule = "连续的数字不能超过3个，如1234XX、4321XX均不符合要求；";
        }
        dialog.setMessage(String.format(getString(R.string.pw_rule_detail), rule));
        dialog.show();
    }

    /**
     * 校验密码
     *
     * @param tradePass 交易密码
     * @param tradePassConfirm 确认的交易密码
     * @param zijinPass 资金密码
     * @param zijinPassConfirm 确认的资金密码
     * @param checkItem 0 交易密码 1 资金密码 2 交易密码和资金密码
     */
    protected String validatePassword(String tradePass, String tradePassConfirm,
                                      String zijinPass, String zijinPassConfirm, int checkItem) {

        // Returns null when every selected check passes and a message when a rule fails; a
        // checkItem outside 0..2 runs no check and also returns null.
        int msgId = 0;
        String errorMsg = "";

        // 0 交易密码 1 资金密码 2 交易密码和资金密码
        if (checkItem == 0) {
            errorMsg += checkPasswordRules(tradePass);
        } else if (checkItem == 1) {
            errorMsg += checkPasswordRules(zijinPass);
        } else if (checkItem == 2) {
            errorMsg += checkPasswordRules(tradePass);
            // With checkItem 2 the fund password is strength-checked only if the trade password
            // passed, so at most one message comes back.
            errorMsg = TextUtils.isEmpty(errorMsg) ? checkPasswordRules(zijinPass) : errorMsg;
        }
        // Length and confirmation checks run only after the strength rules pass.
        if (TextUtils.isEmpty(errorMsg)) {
            if (checkItem == 0) {
                msgId = checkTradePassword(tradePass, tradePassConfirm);
            } else if (checkItem == 1) {
                msgId = checkFundPassword(zijinPass, zijinPassConfirm);
            } else if (checkItem == 2) {
                msgId = checkTradePassword(tradePass, tradePassConfirm);
                if (msgId == 0) {
                    msgId = checkFundPassword(zijinPass, zijinPassConfirm);
                }
            }
            // A msgId of 0 means no check failed, so success is reported as null, not as an empty
            // string.
            errorMsg = msgId == 0 ? null : getString(msgId);
        }
        return errorMsg;
    }

    /**
     * The checks run in order: empty, then length not exactly 6, then mismatch with the
     * confirmation. For example, "12345" gets the six-digit message even when the confirmation
     * matches.
     */
    private int checkTradePassword(String tradePass, String tradePassConfirm) {
        int msgId = 0;
        if (tradePass.length() == 0) {
            msgId = R.string.pw_no_jiaoyi_password;
        } else if (tradePass.length() != 6) {
            msgId = R.string.pw_input_six_jiaoyi;
        } else if (!tradePass.equals(tradePassConfirm)) {
            msgId = R.string.pw_jiaoyi_dont_match;
        }
        return msgId;
    }

    private int checkFundPassword(String zijinPass, String zijinPassConfirm) {
        int msgId = 0;
        if (zijinPass.length() == 0) {
            msgId = R.string.pw_no_zijin_password;
        } else if (zijinPass.length() != 6) {
            msgId = R.string.pw_input_six_zijin;
        } else if (!zijinPass.equals(zijinPassConfirm)) {
            msgId = R.string.pw_zijin_dont_match;
        }
        return msgId;
    }

    /**
     * 用身份证号码和手机号码检查密码的强度
     *
     * @param password 待校验的密码
     * @return 不符合要求时的提示，符合要求时为空字符串
     */
    protected String checkPasswordRules(String password) {
        // The stored ID card and phone numbers are read again on every call, so changes to them
        // take effect on the next check.
        String idCardNumber = AccountPrefs.getIdCardNumber(that);
        String phoneNumber = AppPaths.getPhoneNumber(that);
        return checkPasswordStrength(password, idCardNumber, phoneNumber);
    }

    /**
     * 检查密码的强度： 1. 连续递增或递减的数字不能超过限制（2个或3个）。 2. 密码中相同的数字，不能出现3次。
     * 3. 同一个数字不能连续超过3个。 4. 6位密码不能是身份证号码或手机号码中的一段
     *
     * @param password 待校验的密码
     * @param idCardNumber 身份证号码
     * @param phoneNumber 手机号码
     * @return 不符合要求时的提示，符合要求时为空字符串
     */
    private String checkPasswordStrength(String password, String idCardNumber,
                                         String phoneNumber) {
        // The empty string means the password passes; a null password returns it at once.
        String errMsg = "";
        if (password == null) {
            return errMsg;
        }
        char[] pwd = password.toCharArray();
        int ascCount = 0;
        int countAsc = 0;
        // ascCount is the current run of steps where the next character code is one higher, and
        // countAsc is the longest run already closed. A run still open at the end stays only in
        // ascCount. For example, "561234" ends with ascCount 3 and countAsc 1.
        for (int i = 0; i < pwd.length - 1; i++) {
            if (pwd[i + 1] - pwd[i] == 1) {
                ascCount++;
            } else {
                countAsc = ascCount > countAsc ? ascCount : countAsc;
                ascCount = 0;
            }
        }
        int filter = 3;
        if (DeviceUtil.isStrictDigitRule(that)) {
            filter = 2;
        }

        // 连续递增的数字不能超过filter个
        if (countAsc < filter && ascCount < filter) {
            int descCount = 0;
            int countDesc = 0;
            // Counts descending runs the same way, with a step of -1; "432XXX" has 2 steps.
            for (int i = 0; i < pwd.length - 1; i++) {
                if (pwd[i + 1] - pwd[i] == -1) {
                    descCount++;
                } else {
                    countDesc = descCount > countDesc ? descCount : countDesc;
                    descCount = 0;
                }
            }

            if (countDesc < filter && descCount < filter) {
                int sameCount = 0;
                int countSame = 0;
                for (int i = 0; i < pwd.length - 1; i++) {
                    if (pwd[i + 1] - pwd[i] == 0) {
                        sameCount++;
                    } else {
                        countSame = sameCount > countSame ? sameCount : countSame;
                        sameCount = 0;
                    }
                }
                // 密码中相同的数字，不能超过2次。
                Map<Character, Integer> map = new HashMap<>();
                // Counts how many times each character occurs anywhere in the password.
                for (char chr : pwd) {
                    if (map.get(chr) != null) {
                        map.put(chr, map.get(chr) + 1);
                    } else {
                        map.put(chr, 1);
                    }
                }

                for (Map.Entry<Character, Integer> entry : map.entrySet()) {
                    // For example, in "121319" the character '1' occurs 3 times, so this message
                    // is returned before the identical-run check is reached.
                    if (entry.getValue() >= 3) {
                        errMsg = "密码中相同数字不能出现3次,请重新输入";
                        return errMsg;
                    }
                }

                // Runs of identical neighbours are counted in steps: "1111" gives 3 steps and is
                // rejected.
                if (countSame < 3 && sameCount < 3) {
                    // 密码不能和身份证号码和手机号码连续的6个数字相同
                    if (idCardNumber != null && pwd.length == 6) {
                        if (idCardNumber.contains(password)) {
                            errMsg = "密码不能是身份证号码中的一段,请重新输入";
                            return errMsg;
                        }
                    }
                    if (phoneNumber != null && pwd.length == 6) {
                        if (phoneNumber.contains(password)) {
                            errMsg = "密码不能是手机号码中的一段,请重新输入";
                            return errMsg;
                        }
                    }
                } else {
                    errMsg = "同一个数字不能连续超过3个,请重新输入";
                }
            } else {
                errMsg = "连续的数字不能超过" + filter + "个,请重新输入";
            }
        } else {
            errMsg = "连续的数字不能超过" + filter + "个,请重新输入";
        }
        return errMsg;
    }

    protected class PasswordTextWatcher implements TextWatcher {

        private TextView hintView;

        public PasswordTextWatcher(TextView hintView) {
            this.hintView = hintView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check runs only when the text is exactly 6 characters long; at any other length
            // the hint keeps whatever state it was last given.
            if (s.length() == 6) {
                String error = checkPasswordRules(s.toString());
                if (!TextUtils.isEmpty(error)) {
                    hintView.setText(error);
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
