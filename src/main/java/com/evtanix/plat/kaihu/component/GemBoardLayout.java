/*
 * Wraps the contact name and phone fields of an activity's layout and validates them before the
 * next step. checkContactInfo runs its checks in a fixed order and toasts only the first failure,
 * while the other methods read the raw text or report whether the fields are filled.
 */
package com.evtanix.plat.kaihu.component;

import android.app.Activity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.account.CertNoProvider;
import com.evtanix.plat.kaihu.common.CipherProvider;
import com.evtanix.plat.kaihu.util.AccountValidator;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.util.ToastUtil;

/**
 * 创业板服务提示信息
 */

public class GemBoardLayout {
    private Activity mBaseActi;
    private EditText mContactNameEditText;
    private EditText mContactTelEditText;

    public GemBoardLayout(Activity activity) {
        mBaseActi = activity;
        mContactNameEditText = activity.findViewById(R.id.contact_name);
        mContactTelEditText = activity.findViewById(R.id.contact_tel);
    }

    //设置EditText的内容变化监听
    public void addTextWatch(TextWatcher textWatcher) {
        mContactNameEditText.addTextChangedListener(textWatcher);
        mContactTelEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Order of checks: name of 2 to 6 characters, accepted by isValidName, different from
     * CertNoProvider.getCertName; then a phone that is non-empty, valid and different from
     * CipherProvider.getPhoneNum. Example: name "Li" with an empty phone passes the name checks
     * and fails with gem_contact_tel_empty.
     */
    public boolean checkContactInfo() {
        String name = mContactNameEditText.getText().toString();
        String tel = mContactTelEditText.getText().toString();
        // -1 means no check has failed.
        int msgId = -1;
        // The text is not trimmed, so spaces count toward the 2 to 6 character limit.
        int len = name.length();
        if (len < 2 || len > 6) {
            msgId = R.string.gem_contact_name_length;
        } else if (!ActivityHelper.isValidName(name)) {
            msgId = R.string.gem_contact_name_invalid;
        } else if (name.equals(CertNoProvider.getCertName(mBaseActi))) {
            msgId = R.string.gem_contact_name_same;
        } else if (TextUtils.isEmpty(tel)) {
            msgId = R.string.gem_contact_tel_empty;
        } else if (!AccountValidator.isPhoneValid(tel)) {
            msgId = R.string.kaihu_phone_invalid;
        } else if (tel.equals(CipherProvider.getPhoneNum(mBaseActi))) {
            msgId = R.string.gem_contact_tel_same;
        }
        // 验证下一步
        if (msgId == -1) {
            return true;
        } else {
            ToastUtil.showToast(mBaseActi, msgId);
            return false;
        }
    }

    public String getName() {
        return mContactNameEditText.getText().toString();
    }

    public String getPhone() {
        return mContactTelEditText.getText().toString();
    }

    /**
     * Needs both fields filled, whereas isOpenChuangyeban needs only one.
     */
    public boolean isNotEmpty() {
        String name = mContactNameEditText.getText().toString();
        String tel = mContactTelEditText.getText().toString();

        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(tel);
    }

    // 任一输入框不为空就算输入了
    public boolean isOpenChuangyeban() {
        String name = mContactNameEditText.getText().toString();
        String tel = mContactTelEditText.getText().toString();
        return !name.isEmpty() || !tel.isEmpty();
    }

}
