/*
 * Told when a PaAlertDialog is dismissed, with that dialog as the argument.
 */
package com.pingan.dialog;

public interface PaDismissListener {
    void onDismiss(Object dialog);
}
