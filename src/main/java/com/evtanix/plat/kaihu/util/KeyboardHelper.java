package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.widget.EditText;

import com.evtanix.plat.kaihu.util.keyboard.DialogKeyboardController;
import com.evtanix.plat.kaihu.view.MyKeyBoardEditText;

/**
 * The app keyboard (DialogKeyboardController) of a page's secure fields; the field given here opens
 * it with the given layout type (see KeyboardManager). hide() is the pages' name for
 * dismissKeyboard (a keyboard not showing is left alone).
 */
public class KeyboardHelper extends DialogKeyboardController {

    public KeyboardHelper(Activity activity, EditText editText, int keyboardType) {
        super(activity);
        if (editText instanceof MyKeyBoardEditText) {
            ((MyKeyBoardEditText) editText).setKeyboardType(keyboardType);
        }
    }

    @Override
    public void hide() {
        if (isShowing()) {
            super.hide();
        }
    }
}
