package com.jalvirex.mobile.account_pa.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** The module's dialogs: no title, the given layout as content. */
public class CustomDialogFactory {
    public static Dialog globalDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
