/*
 * An input field, built on ClearEditText, that keeps the system soft keyboard from showing and
 * opens the app's KeyboardController keyboard instead. The constructor turns off system input,
 * installs a touch handler, and installs its own focus listener through super. The keyboard opens
 * when the field gains focus or is tapped while already focused, but only after setSoftInput has
 * supplied a controller. setOnFocusChangeListener does not replace the internal listener; it
 * stores the caller's listener, which is called after the keyboard logic.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.keyboard.KeyboardController;

import java.lang.reflect.Method;

/**
 * 自定义键盘的EditText
 */
public class MyKeyBoardEditText extends ClearEditText {

    private static final String TAG = MyKeyBoardEditText.class.getSimpleName();
    private KeyboardController keyboardHelper;

    /**
     * The caller's focus listener, called after the internal keyboard handling on each focus
     * change.
     */
    OnFocusChangeListener userFocusListener = null;
    /**
     * Passed to KeyboardController.openKeyboard to choose the layout.
     */
    private int keyboardType = 4;

    public MyKeyBoardEditText(Context context) {
        super(context);
        init();
    }

    public MyKeyBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyKeyBoardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        disableSoftInput(this);
        setOnTouchListener(touchListener);
        // Calls super so the override below does not store the internal listener as the caller's.
        super.setOnFocusChangeListener(focusListener);
    }

    /**
     * 禁用系统键盘，包括标准Android键盘输入和使用第三方自定义输入法
     *
     * @param editText 输入框
     */
    private void disableSoftInput(EditText editText) {
        String methodName = null;
        // Android 16 and later use setShowSoftInputOnFocus and Android 14–15 use
        // setSoftInputShownOnFocus. Older versions fall back to TYPE_NULL input.
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (TextUtils.isEmpty(methodName)) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                // This soft input mode applies to the whole activity window, not just this field.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            try {
                Class<EditText> editTextClass = EditText.class;
                Object[] obj = new Object[1];
                obj[0] = false;
                // Calls the found method with false. If the reflection fails, it falls back to
                // TYPE_NULL, which also stops text input through the system.
                Method method = editTextClass.getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, obj);
            } catch (Exception e) {
                e.printStackTrace();
                editText.setInputType(InputType.TYPE_NULL);
            }
        }
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KaiHuLogger.debug(TAG, v.getId() + " onTouch "+ event.getAction());
            // Always returns false, so the normal touch handling (cursor placement, focus) still
            // runs after this.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            if (keyboardHelper == null) {
                return false;
            }
            // A tap on an unfocused field is left to the focus listener, which opens the keyboard
            // once focus arrives. This path covers later taps on a field that already has focus.
            if (!isFocused()) { // 点击不获得焦点的，不显示键盘
                return false;
            }
            hideKeyboard(v);
            showKeyboard((EditText) v);
            return false;
        }
    };

    /**
     * 获得焦点时显示自定义键盘
     */
    View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Opens only on gaining focus, while the window has focus, and when a controller is
            // set. The caller's listener is called in every case.
            if (hasWindowFocus() && hasFocus && keyboardHelper != null) {
                hideKeyboard(v);
                showKeyboard((EditText)v);
            }
            if (userFocusListener != null) {
                userFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    void showKeyboard(EditText target) {
        if (keyboardHelper != null) {
            keyboardHelper.openKeyboard(target, keyboardType);
        }
    }

    protected void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes any system keyboard that is showing before the app keyboard opens.
            manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Keeps the system keyboard away from this field again (as the constructor does).
     */
    public void initKeyboard() {
        disableSoftInput(this);
    }

    /**
     * The app keyboard that opens for this field; without one the field uses no custom keyboard.
     */
    public void setSoftInput(KeyboardController controller) {
        keyboardHelper = controller;
    }

    /** Which app keyboard layout opens (see KeyboardController.openKeyboard); 4 by default. */
    public void setKeyboardType(int type) {
        keyboardType = type;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.userFocusListener = onFocusChangeListener;
    }

}
