/*
 * Base for password-setting pages: validates six-character passwords and their confirmations and
 * turns the first failure into a message. checkPwd first runs the strength rules on the new
 * password, the old one or both, selected by a flag. It then checks length and match, returning
 * null when everything passes. PwdHintWatcher runs the same strength rules live once six
 * characters are typed. showRuleDialog describes the consecutive-digit limit, which, like
 * checkPwdStrength, is 2 under the strict rule and 3 otherwise.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.plat.kaihu.data.CertNoProvider;
import com.evtanix.plat.kaihu.data.CipherProvider;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 密码设置页面基类
 */
public abstract class BasePwdActi extends BaseActivity {

    /**
     * Returns a string resource id, or 0 on success. The checks run in order: empty, length other
     * than 6, then mismatch; for example "12345" fails at the length check.
     */
    private int checkPwdConfirm(String pwd, String pwdAgain) {
        if (pwd.length() == 0) {
            return 2131493453;
        } else if (pwd.length() != 6) {
            return 2131493449;
        } else if (!pwd.equals(pwdAgain)) {
            return 2131493458;
        }
        return 0;
    }

    /**
     * Plain or masked display is applied to every field. The cursor is then moved to the end of
     * each field's text.
     */
    protected void setPwdVisible(boolean isVisible, EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (isVisible) {
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Checks against the certificate number and phone number from the providers, so a password cut
     * from either one is rejected.
     */
    protected String checkPwdAgainstIds(String pwd) {
        return checkPwdStrength(pwd, CertNoProvider.getCertNo(that), CipherProvider.getPhone(that));
    }

    protected void showRuleDialog() {
        ConfirmDialog dialog = new ConfirmDialog(that, true);
        dialog.setTitle(2131493456);
        String msg;
        // The stated limit must match acrossMaxCount in checkPwdStrength: 2 for the strict rule, 3
        // otherwise.
        if (AccountManager.isStrictPwdRule(that)) {
            msg = "连续的数字不能超过2个，如123XXX、432XXX均不符合要求；";
        } else {
            msg = "连续的数字不能超过3个，如1234XX、4321XX均不符合要求；";
        }
        msg = String.format(getString(2131493455), msg);
        dialog.setPositiveText(2131493446);
        dialog.setButtonColor(getResources().getColor(2130968716));
        dialog.setButtonStyle(2131099913);
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * flag 0 checks the new pair, 1 the old pair, and 2 both, new first. Any other flag skips
     * every check and returns null. A non-empty strength message wins over length errors; success
     * is null, not "".
     */
    protected String checkPwd(String pwd, String pwdAgain, String oldPwd, String oldPwdAgain, int flag) {
        String result = "";
        if (flag == 0) {
            result = checkPwdAgainstIds(pwd);
        } else if (flag == 1) {
            result = checkPwdAgainstIds(oldPwd);
        } else if (flag == 2) {
            result = checkPwdAgainstIds(pwd);
            if (TextUtils.isEmpty(result)) {
                result = checkPwdAgainstIds(oldPwd);
            }
        }
        if (!TextUtils.isEmpty(result)) {
            return result;
        }


        int errorTipRes = 0;
        if (flag == 0) {
            errorTipRes = checkPwdLength(pwd, pwdAgain);
        } else if (flag == 1) {
            errorTipRes = checkPwdConfirm(oldPwd, oldPwdAgain);
        } else if (flag == 2) {
            errorTipRes = checkPwdLength(pwd, pwdAgain);
            if (errorTipRes == 0) {
                errorTipRes = checkPwdConfirm(oldPwd, oldPwdAgain);
            }
        }
        if (errorTipRes == 0) {
            return null;
        } else {
            return getString(errorTipRes);
        }
    }

    /**
     * Same order as checkPwdConfirm but different message ids; returns 0 when the password has six
     * characters and matches its repeat.
     */
    private int checkPwdLength(String pwd, String pwdAgain) {
        if (pwd.length() == 0) {
            return 2131493451;
        } else if (pwd.length() != 6) {
            return 2131493448;
        } else if (!pwd.equals(pwdAgain)) {
            return 2131493450;
        } else {
            return 0;
        }
    }

    /**
     * 校验连续、重复的数字以及身份证号、手机号中的片段
     *
     * @param pwd        密码
     * @return 返回提示 返回为空是正确
     */
    private String checkPwdStrength(String pwd, String id, String cellPhone) {
        // Null counts as a pass, returning the same "" as a valid password.
        if (pwd == null) {
            return "";
        }
        char[] pwdChar = pwd.toCharArray();
        int maxAcrossNum = 0;
        int acrossNum = 0;
        // Counts ascending steps, not digits, so "1234" gives 3 steps. A run is folded into the
        // maximum only when it breaks, so a run at the end survives in acrossNum.
        for (int i = 0; i < pwdChar.length - 1; i++) {
            if (pwdChar[i + 1] - pwdChar[i] == 1) {
                acrossNum++;
            } else {
                if (acrossNum > maxAcrossNum) {
                    maxAcrossNum = acrossNum;
                }
                acrossNum = 0;
            }
        }
        int acrossMaxCount;
        if (AccountManager.isStrictPwdRule(that)) {
            acrossMaxCount = 2;
        } else {
            acrossMaxCount = 3;
        }
        // Both the folded maximum and the trailing run are tested. Under the strict limit of 2,
        // "123790" has a 2-step run and fails, while "124578" peaks at 1 and passes.
        if (maxAcrossNum >= acrossMaxCount || acrossNum >= acrossMaxCount) {
            return "连续的数字不能超过" + acrossMaxCount + "个,请重新输入";
        }
        int maxDecusNum = 0;
        int decusNum = 0;
        // Same scan for descending steps, with the same limit; "432" is 2 steps.
        for (int i = 0; i < pwdChar.length - 1; i++) {
            if (pwdChar[i + 1] - pwdChar[i] == -1) {
                decusNum++;
            } else {
                maxDecusNum = decusNum > maxDecusNum ? decusNum : maxDecusNum;
                decusNum = 0;
            }
        }
        if (maxDecusNum >= acrossMaxCount || decusNum >= acrossMaxCount) {
            return "连续的数字不能超过" + acrossMaxCount + "个,请重新输入";
        }
        // Tracks runs of identical adjacent characters with the same fold-on-break pattern.
        int maxSamNum = 0;
        int samNum = 0;
        for (int i = 0; i < pwdChar.length - 1; i++) {
            if (pwdChar[i + 1] - pwdChar[i] == 0) {
                samNum++;
            } else {
                maxSamNum = samNum > maxSamNum ? samNum : maxSamNum;
                samNum = 0;
            }
        }
        int samMaxCount = 3;
        // Counts each character over the whole password. Any character that occurs 3 or more times
        // fails, even if not adjacent: "121314" fails on '1', "112233" passes.
        Map<Character, Integer> hashMap = new HashMap<>();
        for (char aPwdChar : pwdChar) {
            if (hashMap.get(aPwdChar) != null) {
                int num = hashMap.get(aPwdChar);
                hashMap.put(aPwdChar, num + 1);
            } else {
                hashMap.put(aPwdChar, 1);
            }
        }
        Set<Map.Entry<Character, Integer>> entrySet = hashMap.entrySet();
        for (Map.Entry<Character, Integer> anEntrySet : entrySet) {
            if (anEntrySet.getValue() >= samMaxCount) {
                return "密码中相同数字不能出现" + samMaxCount + "次,请重新输入";
            }
        }
        if (maxSamNum >= samMaxCount || samNum >= samMaxCount) {
            return "同一个数字不能连续超过" + samMaxCount + "个,请重新输入";
        }
        // Only exact six-character passwords are tested as substrings of the id and phone; a null
        // id or phone skips that test.
        if (id != null && pwd.length() == 6 && id.contains(pwd)) {
            return "密码不能是身份证号码中的一段,请重新输入";
        }
        if (cellPhone != null && pwd.length() == 6 && cellPhone.contains(pwd)) {
            return "密码不能是手机号码中的一段,请重新输入";
        }

        // An empty string means every rule passed.
        return "";
    }

    /**
     * Applies the strength rules, not the length or match rules, as the user types, and writes any
     * message into the given view.
     */
    protected class PwdHintWatcher implements TextWatcher {

        private TextView hintView;

        public PwdHintWatcher(TextView hintView) {
            this.hintView = hintView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // At other lengths the hint is left untouched, so an earlier message stays visible
            // until the text reaches six characters again.
            if (s.length() == 6) {// 仅6位密码有提示
                String result = checkPwdAgainstIds(s.toString());
                if (!TextUtils.isEmpty(result)) {
                    hintView.setText(result);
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
