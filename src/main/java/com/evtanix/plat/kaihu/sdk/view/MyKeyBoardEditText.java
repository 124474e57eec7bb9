/*
 * A text field that keeps the system soft keyboard from appearing and shows a BaseKeyboard
 * instead. initView disables soft input, then registers a touch listener and, through super, a
 * focus listener. Either listener hides the system keyboard and calls showKeyboard with
 * keyboardType, but does nothing until setKeyUtil has supplied a keyboard. The public
 * setOnFocusChangeListener only stores the caller's listener, which the internal listener forwards
 * every change to, so the internal one stays registered.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.keyboard.BaseKeyboard;

import java.lang.reflect.Method;

public class MyKeyBoardEditText extends ClearEditText {
    private static final String TAG = MyKeyBoardEditText.class.getSimpleName();

    private BaseKeyboard keyboardUtil;
    private View.OnFocusChangeListener userFocusListener = null;
    /**
     * Passed unchanged to BaseKeyboard.showKeyboard; setKeyboardType replaces it.
     */
    private int keyboardType = 4;

    public MyKeyBoardEditText(Context context) {
        super(context);
        initView();
    }

    public MyKeyBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyKeyBoardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Field initializers run after the super constructor and before this call, so touchListener
     * and focusListener2 already exist here.
     */
    private void initView() {
        disableSoftInput(this);
        setOnTouchListener(touchListener);
        super.setOnFocusChangeListener(focusListener2);
    }

    /**
     * 禁用系统键盘
     */
    private void disableSoftInput(final EditText editText) {
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;

        if (currentVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }

        // Below API 14 no method name is chosen, so the field falls back to TYPE_NULL.
        if (TextUtils.isEmpty(methodName)) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // Only an Activity context gives a window whose soft input mode can be set to always
            // hidden.
            if (getContext() instanceof Activity) {
                Window window = ((Activity) getContext()).getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            try {
                Method method = EditText.class.getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            }catch (Exception e) {
                e.printStackTrace();
                // Any reflection failure falls back to TYPE_NULL.
                editText.setInputType(InputType.TYPE_NULL);
            }
        }
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.log(TAG, v.getId() + " onTouch " + event.getAction());
            // Acting on ACTION_UP only while focused handles taps on a field that already has
            // focus; a tap that first gives focus goes through the focus listener. Returning false
            // lets the field still handle the touch itself.
            if( event.getAction() == MotionEvent.ACTION_UP  && keyboardUtil != null && isFocused()) {
                hideSystemKeyboard(v);
                showCustomKeyboard((EditText)v);
            }
            return false;
        }
    };

    View.OnFocusChangeListener focusListener2 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Requiring window focus skips the keyboard when focus moves while the window itself
            // is not focused.
            if( hasWindowFocus() && hasFocus && keyboardUtil != null) {
                hideSystemKeyboard(v);
                showCustomKeyboard((EditText)v);
            }

            // The caller's listener hears every change, gains and losses, whether or not a
            // keyboard was shown.
            if( userFocusListener != null) {
                userFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    private void showCustomKeyboard(EditText v) {
        if (keyboardUtil != null) {
            keyboardUtil.showKeyboard(v, keyboardType);
        }
    }

    /**
     * 隐藏系统手机键盘
     */
    protected void hideSystemKeyboard( View focusView) {
        if( focusView != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setKeyUtil(BaseKeyboard util) {
        keyboardUtil = util;
    }

    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }


    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        userFocusListener = l;
    }

}
