package com.evtanix.plat.kaihu.util;

import android.widget.EditText;

/**
 * The bank card field shows its number in groups of four (EditTextUtil.configure).
 */
public class BankCardFormatter {

    public static void attach(EditText editText) {
        EditTextUtil.configure(editText);
    }
}
