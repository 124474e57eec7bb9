/*
 * Compound view for phone verification: a phone field, an SMS code field, an optional picture-code
 * field and a countdown button that requests the code. onFinishInflate binds the children by id
 * and wires the listeners, so most methods assume inflation is done, and setBaseActivity and
 * showImgCode must follow it. Typing a valid phone unlocks the button when no countdown is
 * running; a tap checks the inputs, starts the countdown and passes phone, picture code and the
 * repeat flag to the PhoneVerListener. The host reports results back through sendAuthCodeSucc,
 * stopTimer and the showPicCodeIv methods.
 */
package com.evtanix.plat.kaihu.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager;
import com.evtanix.plat.kaihu.util.AccountValidator;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.view.ImageCodeLayout;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

/**
 * 电话验证组件。
 *
 * @业务 可以通过xml布局方式创建 需要有以下几个id app:btn_get_authcode
 * app:auth_code app:phone_num 根据id绑定到密码控件。 在onclick回调中，判断1 id=获取验证码 2
 * 手机号是否合法(使用phone_num的监听回调中判断合法性) 使用getPhoneNum getAuthcode拿到输入。 然后调用controller绑定的方法。
 */

public class PhoneVerLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "PhoneVerLayout";
    // 注册内部接口 处理倒计时
    private TimerButton mGetAuthcodeButton;
    private MyKeyBoardEditText mPhoneNumEditText;
    private MyKeyBoardEditText mAuthCodeEditText;
    private MyKeyBoardEditText mPicCodeEt;
    private ImageCodeLayout mPicCodeIv;
    /**
     * Optional; each callback is skipped while it is null.
     */
    private PhoneVerListener mPhoneVerListener;

    private View sendCodeOkView; //验证码已发送icon
    /**
     * Used only to supply the custom soft keyboard to the input fields.
     */
    private BaseActivity mBaseActivity;

    public PhoneVerLayout(@NonNull Context context) {
        super(context);
    }

    public PhoneVerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneVerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * editViewTextChanged fires after every edit of the phone field, the SMS code field and, once
     * showImgCode has run, the picture-code field.
     */
    public interface PhoneVerListener {
        /**
         * 手机号,验证码,是否再次获取
         */
        void clickGetAuthcode(String phone, String picCode, boolean isGetAgain);

        void clickGetImgCode();

        void editViewTextChanged(EditText et);
    }


    /**
     * 点击获取重置验证码
     */
    private void clearAuthCode() {
        if (mAuthCodeEditText != null) {
            mAuthCodeEditText.setText("");
        }
        if (sendCodeOkView != null) {
            sendCodeOkView.setVisibility(View.GONE);
        }
    }

    /**
     * 图片验证码是否合法
     */
    private boolean isImgCodeLegal() {
        // The check applies whenever et_pic_code exists in the layout, even before showImgCode
        // makes it visible.
        if (mPicCodeEt != null) {
            if (getPicCode().isEmpty()) {
                ToastUtil.showToast(getContext(), R.string.kaihu_pic_code_empty);
                return false;
            }
        }
        return true;
    }

    /**
     * 获取mGetAuthcodeButton.isRepossess()
     */
    private boolean isRepossess() {
        return mGetAuthcodeButton == null ? false : mGetAuthcodeButton.isRepossess();
    }

    /**
     * Needs exactly 11 phone characters after trimming (the format itself is not checked here,
     * unlike isPhoneNumLegal), at least 4 code characters, and a non-empty picture code if that
     * field exists. Example: an 11-digit phone with code "123" gives false.
     */
    public boolean canGoNext() {
        boolean isPhoneLegal = (getPhoneNum().length() == 11);
        boolean isPicCodeLegal = true;
        boolean isAuthCodeLegal = getAuthCode().length() >= 4;
        if (mPicCodeEt != null) {
            isPicCodeLegal = !getPicCode().isEmpty();
        }
        return isPhoneLegal && isAuthCodeLegal && isPicCodeLegal;
    }

    // 直接获取验证码。
    public String getAuthCode() {
        // Returns an empty string when the field is absent, so callers never get null; trimming
        // makes whitespace-only input count as empty.
        String authCode = "";
        if (mAuthCodeEditText == null) {
            return authCode;
        }
        authCode = mAuthCodeEditText.getText().toString().trim();
        return authCode;
    }

    /**
     * 获取验证码输入框
     */
    public MyKeyBoardEditText getAuthCodeEditText() {
        return mAuthCodeEditText;
    }

    // 直接获取手机号。
    public String getPhoneNum() {
        String phoneNum = "";
        if (mPhoneNumEditText == null) {
            return phoneNum;
        }
        phoneNum = mPhoneNumEditText.getText().toString().trim();
        return phoneNum;
    }

    /**
     * 获取手机号输入框
     */
    public MyKeyBoardEditText getPhoneNumEditText() {
        return mPhoneNumEditText;
    }

    // 直接获取图形验证码。
    public String getPicCode() {
        String picCode = "";
        if (mPicCodeEt == null) {
            return picCode;
        }
        picCode = mPicCodeEt.getText().toString().trim();
        return picCode;
    }

    /**
     * 获取图形验证码输入框
     */
    public EditText getPicCodeEt() {
        return mPicCodeEt;
    }

    /**
     * A null view is ignored; HIDE_NOT_ALWAYS only hides a keyboard that the user did not
     * explicitly open.
     */
    protected void hideSoftInputFromWindow(View view) {
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 手机号是否合法
     */
    public boolean isPhoneNumLegal(String phone) {
        // Pure test with no toast; the no-argument overload toasts on failure.
        return AccountValidator.isPhoneValid(phone);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_get_authcode == id) {    // 获取验证码。
            // Both checks toast on failure; the picture check is skipped when the phone check
            // fails because of short-circuiting.
            if (isPhoneNumLegal() && isImgCodeLegal()) {
                clearAuthCode();// 已经重新获取验证码。故清除原有验证码
                if (AccountManager.isLoggedIn(getContext())) {
                    // Logged-in users get a 120-second countdown; otherwise setTimer is not called
                    // here.
                    int timer = 2 * 60;
                    mGetAuthcodeButton.setTimer(timer);
                }
                mGetAuthcodeButton.setLockTextColor(R.color.kaihu_timer_counting_text);
                mGetAuthcodeButton.startTimer(); // 倒计时开始，按钮锁定
                if (mPhoneVerListener != null) {
                    mPhoneVerListener.clickGetAuthcode(getPhoneNum(), getPicCode(), isRepossess());
                }
            }
        } else if (R.id.iv_pic_code == id) { // 点击重试
            if (mPhoneVerListener != null) {
                mPhoneVerListener.clickGetImgCode();
            }
        }
    }

    /**
     * The three required ids are enforced, while et_pic_code and iv_code_ok_icon are optional and
     * may stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGetAuthcodeButton = (TimerButton) findViewById(R.id.btn_get_authcode);
        mPhoneNumEditText = (MyKeyBoardEditText) findViewById(R.id.phone_num);
        mAuthCodeEditText = (MyKeyBoardEditText) findViewById(R.id.auth_code);
        mPicCodeEt = (MyKeyBoardEditText) findViewById(R.id.et_pic_code);
        // throw错误。 强行使用此控件
        if (mGetAuthcodeButton == null || mPhoneNumEditText == null || mAuthCodeEditText == null) {
            throw new IllegalArgumentException(
                    "layout must have R.id.btn_get_authcode,R.id.phone_num,R.id.auth_code");
        }
        // 设置控件一些形状，颜色，大小等等。
        mGetAuthcodeButton.setOnClickListener(this);
        mGetAuthcodeButton.setLockedRes(R.drawable.sample1);
        mGetAuthcodeButton.setLockTextColor(R.color.kaihu_btn_locked_text);
        // Starts locked; PhoneNumWatcher unlocks it once a valid number is typed and no countdown
        // is running.
        mGetAuthcodeButton.lock(); // 锁定。
        // 添加倒计时结束回调。
        mGetAuthcodeButton.setTimerListener(new TimerButton.TimerListener() {

            @Override
            public void onComplete() {
                // 倒计时结束回调。需要重置倒计时。在倒计时时间内
                // 如果手机号已经输入。且合法，则不锁定按钮。否则锁定
                if (!isPhoneNumLegal(getPhoneNum())) {
                    mGetAuthcodeButton.lock();
                }
            }
        });
        // 添加手机号监听回调。
        mPhoneNumEditText.addTextChangedListener(new PhoneNumWatcher(mPhoneNumEditText));
        // The same watcher class serves every field, but only the phone field changes the button,
        // while each field reports its edits to the listener.
        mAuthCodeEditText.addTextChangedListener(new PhoneNumWatcher(mAuthCodeEditText));
        sendCodeOkView = findViewById(R.id.iv_code_ok_icon);
    }

    /**
     * 验证码发送成功
     */
    public void sendAuthCodeSucc() {
        ToastUtil.showToast(this.getContext(), R.string.kaihu_auth_code_sent);
        if (sendCodeOkView != null) {
            sendCodeOkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after inflation; it also uses mPicCodeEt without a null check, so the layout needs
     * et_pic_code when this is called.
     */
    public void setBaseActivity(BaseActivity base) {
        mBaseActivity = base;
        mPhoneNumEditText.setSoftInput(mBaseActivity.getCustomSoftInput());
        mAuthCodeEditText.setSoftInput(mBaseActivity.getCustomSoftInput());
        mPicCodeEt.setSoftInput(mBaseActivity.getCustomSoftInput());
    }

    public void setPhoneNum(String phoneNum) {
        if (mPhoneNumEditText != null) {
            mPhoneNumEditText.setText(phoneNum);
        }
    }

    public void setPhoneVerListener(PhoneVerListener phoneVerListener) {
        mPhoneVerListener = phoneVerListener;
    }

    /**
     * 启用图片验证码
     */
    public void showImgCode() {
        // The label and row are optional, but iv_pic_code is required once the picture code is
        // enabled.
        View pciCodeLabel = findViewById(R.id.pic_code_label);
        if (pciCodeLabel != null) {
            pciCodeLabel.setVisibility(View.VISIBLE);
        }
        View llPicCode = findViewById(R.id.ll_pic_code);
        if (llPicCode != null) {
            llPicCode.setVisibility(View.VISIBLE);
        }
        mPicCodeIv = findViewById(R.id.iv_pic_code);
        // throw错误。 强行使用此控件
        if (mPicCodeIv == null) {
            throw new IllegalArgumentException("layout must have R.id.iv_pic_code");
        }
        // Limits the picture code to 5 characters.
        mPicCodeEt.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(5)});
        mPicCodeEt.addTextChangedListener(new PhoneNumWatcher(mPicCodeEt));
        // Registers this view as the image's listener; onClick treats iv_pic_code as a request for
        // a new image.
        mPicCodeIv.setListener(this);
    }

    /**
     * 设置图形验证码信息
     *
     * @param bitmap
     */
    public void showPicCodeIvBitmap(Bitmap bitmap) {
        // Ignored until showImgCode has found the image view and while that view is not on screen.
        if (mPicCodeIv != null && mPicCodeIv.isShown()) {
            mPicCodeIv.setBitmap(bitmap);
        }
    }

    public void showPicCodeIvLoading() {
        // Unlike the bitmap and retry setters, this does not require the view to be shown.
        if (mPicCodeIv != null) {
            mPicCodeIv.showLoading();
        }
    }

    /**
     * set retry icon
     */
    public void showPicCodeIvRetry() {
        if (mPicCodeIv != null && mPicCodeIv.isShown()) {
            mPicCodeIv.showRetry();
        }
    }

    public void stopTimer() {
        // Also clears the entered code and hides the sent icon through clearAuthCode.
        mGetAuthcodeButton.stopTimer();// 倒计时终止。
        clearAuthCode();
    }

    /**
     * Toasting variant used by onClick before requesting a code.
     */
    public boolean isPhoneNumLegal() {
        if (!isPhoneNumLegal(getPhoneNum())) {
            ToastUtil.showToast(getContext(), R.string.kaihu_phone_invalid);
            return false;
        }
        return true;
    }

    // 手机号监听类。验证手机号合法性。
    private class PhoneNumWatcher implements TextWatcher {
        EditText mEt;

        public PhoneNumWatcher(EditText e) {
            mEt = e;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the phone field drives the button: a valid number unlocks it only if isOver
            // reports the countdown finished, and otherwise, including a valid number during a
            // countdown, the button is locked.
            if (mEt == mPhoneNumEditText) {
                String phone = s.toString();
                if (isPhoneNumLegal(phone) && mGetAuthcodeButton.isOver()) {
                    mGetAuthcodeButton.setClickableRes(R.drawable.button_color_blue_down);
                    mGetAuthcodeButton.setClickableTextColorRes(R.color.kaihu_btn_clickable_text);
                    mGetAuthcodeButton.release();
                } else {
                    mGetAuthcodeButton.lock();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for every watched field after each edit.
            if (mPhoneVerListener != null) {
                mPhoneVerListener.editViewTextChanged(mEt);
            }
        }

    }

}
