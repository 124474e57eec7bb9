/*
 * Wraps a progress dialog that cannot be cancelled. setMessage updates the text and shows the
 * dialog if it is hidden, so repeated calls only change the text.
 */
package com.pingan.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** A waiting indicator: setMessage shows it with the message; dismiss hides it. */
public class PaProgressHud {

    private final ProgressDialog dialog;

    public PaProgressHud(Context context) {
        dialog = new ProgressDialog(context);
        // The back key cannot close the indicator; only dismiss does.
        dialog.setCancelable(false);
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
