/*
 * Shows a centered, full-width dialog with a confirm and a cancel button. The constructor inflates
 * the layout and wires both buttons to the dialog itself. A click on either button goes to the
 * listener set by setClickListener, which can tell the buttons apart by view id, and then the
 * dialog is dismissed. setButtonTexts works at any point after construction, because the buttons
 * are bound in the constructor.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.evtanix.plat.kaihu.R;

public class TwoButtonDialog extends Dialog implements View.OnClickListener {
    private Button confirmButton;
    private Button cancelButton;
    private View.OnClickListener clickListener;
    private Context context;

    public TwoButtonDialog(Context context) {
        // The one-argument constructor supplies a fixed theme resource id.
        this(context, 2131558414);
    }

    public TwoButtonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }


    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(2131296286, null);
        confirmButton = contentView.findViewById(R.id.kaihu_dialog_ok);
        confirmButton.setOnClickListener(this);
        cancelButton = contentView.findViewById(R.id.kaihu_dialog_cancel);
        cancelButton.setOnClickListener(this);
        // Touching outside the dialog cancels it without going through onClick, so clickListener
        // is not called in that case.
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * @param positiveButtonText 确定按钮上的文字
     * @param negativeButtonText 取消按钮上的文字
     */
    public void setButtonTexts(String positiveButtonText, String negativeButtonText) {
        this.confirmButton.setText(positiveButtonText);
        this.cancelButton.setText(negativeButtonText);
    }

    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
        // Dismissal runs after the listener, even when no listener is set, so either button closes
        // the dialog.
        dismiss();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
