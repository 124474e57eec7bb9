/*
 * Builds a dialog in code: a vertical layout with an optional title and message, then a row
 * (Alert) or column (ActionSheet) of buttons. Positions are handed out as buttons are added, so
 * the listener gets -1 for cancel, 0 upward for the other buttons, and the destructive ones
 * continue that count. When a listener is given, a press does not close the dialog; the listener
 * decides. The dismiss listener is reported to on every dismissal.
 */
package com.pingan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with a title, a message and a row of buttons: the cancel button (if given),
 * the others' buttons, then the destructive ones. A press tells the listener the button's
 * position among the others' buttons (cancel is -1, destructive ones follow the others).
 */
public class PaAlertDialog {

    public enum DialogType {
        Alert, ActionSheet
    }

    private final Dialog dialog;
    private PaDismissListener dismissListener;

    public PaAlertDialog(String title, String msg, String cancel, String[] others, String[] destructive,
                         Context context, DialogType type, PaItemClickListener listener) {
        // By default a touch outside the dialog does not close it.
        this(title, msg, cancel, others, destructive, context, type, listener, false);
    }

    /** With cancelableOnTouchOutside true, a touch outside the dialog closes it. */
    public PaAlertDialog(String title, String msg, String cancel, String[] others, String[] destructive,
                         Context context, DialogType type, final PaItemClickListener listener,
                         boolean cancelableOnTouchOutside) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key does not close the dialog; only a button press or dismiss does, unless
        // setCancelable is called later.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: density 2.0 gives 32 px, and 1.5 gives 24. The cast drops any
        // fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        // A null title or message leaves that view out; an empty string still adds an empty view.
        if (title != null) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(18);
            root.addView(tvTitle);
        }
        if (msg != null) {
            TextView tvMsg = new TextView(context);
            tvMsg.setText(msg);
            root.addView(tvMsg);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(type == DialogType.ActionSheet ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (cancel != null) {
            addButton(buttons, cancel, -1, listener);
        }
        // One counter serves both arrays. With others {"A","B"} and destructive {"X"}, A and B get
        // 0 and 1, X gets 2, and cancel stays -1.
        int position = 0;
        if (others != null) {
            for (String text : others) {
                addButton(buttons, text, position++, listener);
            }
        }
        if (destructive != null) {
            for (String text : destructive) {
                addButton(buttons, text, position++, listener);
            }
        }
        root.addView(buttons);
        dialog.setContentView(root);
        // The listener field is read when the dismissal happens, so setOnDismissListener may be
        // called at any time after construction.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(PaAlertDialog.this);
                }
            }
        });
    }

    private void addButton(LinearLayout parent, String text, final int position, final PaItemClickListener listener) {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the press is only reported and closing is left to the listener.
                // Without one, any press just dismisses the dialog.
                if (listener != null) {
                    listener.onItemClick(PaAlertDialog.this, position);
                } else {
                    dismiss();
                }
            }
        });
        // In a column each button takes the full width; in a row, zero width with weight 1 shares
        // the width equally among the buttons.
        if (parent.getOrientation() == LinearLayout.VERTICAL) {
            parent.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Guarded so that dismissing a dialog that is not showing does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Turns back-key and outside-touch cancelling on or off together.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnDismissListener(PaDismissListener listener) {
        dismissListener = listener;
    }
}
