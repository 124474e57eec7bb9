/*
 * Reacts to focus changes on a MyKeyBoardEditText: when the field gains focus while its window has
 * focus and a keyboard is set, it hides and then reshows that keyboard, then passes the event on
 * to the user's listener.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;
import android.widget.EditText;

/**
 * on focus listener.
 */
class EditTextFocusListener implements View.OnFocusChangeListener{

    final MyKeyBoardEditText editText;

    EditTextFocusListener(MyKeyBoardEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
            // The view v is cast to EditText here, so this listener must only be attached to
            // EditText views.
            if(editText.hasWindowFocus() && hasFocus && editText.keyboard!=null) {
                editText.hideKeyboard(v);
                editText.showKeyboard((EditText)v);//重新显示键盘
            }
            if(editText.userFocusListener != null) {
                editText.userFocusListener.onFocusChange(v, hasFocus);
            }
    }
}
