package com.evtanix.plat.kaihu.component;

import android.app.Activity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.ToastUtil;

/**
 * 资金账号 + 交易密码 form of a page (ids et_zj_acc and et_jy_pwd), checked the same way as the
 * trading login page.
 */
public class IdentityForm {
    private final Activity activity;
    private final EditText accountEdit;
    private final EditText passwordEdit;

    /**
     * The activity's layout must contain et_zj_acc and et_jy_pwd.
     */
    public IdentityForm(Activity activity) {
        this.activity = activity;
        accountEdit = (EditText) activity.findViewById(R.id.et_zj_acc);
        passwordEdit = (EditText) activity.findViewById(R.id.et_jy_pwd);
    }

    public void setTextWatcher(TextWatcher watcher) {
        accountEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
    }

    /**
     * Both fields have text.
     */
    public boolean isFilled() {
        return !TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getPassword());
    }

    /**
     * Shows a toast for the first empty field.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(getAccount())) {
            ToastUtil.showToast(activity, R.string.wt_login_zj_acc_def);
            return false;
        }
        if (TextUtils.isEmpty(getPassword())) {
            ToastUtil.showToast(activity, R.string.wt_login_jy_pwd_def);
            return false;
        }
        return true;
    }

    /**
     * The account without the spaces the input format adds.
     */
    public String getAccount() {
        return accountEdit.getText().toString().replace(" ", "");
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }
}
