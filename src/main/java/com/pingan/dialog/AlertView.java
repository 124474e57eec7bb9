package com.pingan.dialog;

import android.content.Context;

/** The same dialog as PaAlertDialog, under the name the main screen uses. */
public class AlertView extends PaAlertDialog {
    public AlertView(String title, String msg, String cancel, String[] others, String[] destructive,
                     Context context, DialogType type, ItemClickListener listener) {
        super(title, msg, cancel, others, destructive, context, type, listener);
    }
}
