/*
 * A centered, full-width dialog with a camera button and an album button. Both buttons route
 * through onClick: the dialog first forwards the tapped view to an optional external
 * View.OnClickListener, then dismisses itself. The caller tells the two buttons apart by the view
 * passed in. Views are built in the constructor, so setButtonTexts can be called at any time after
 * construction.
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

/**
 * 拍照/相册选择框
 */
public class PhotoChooseDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button cameraButton;
    private Button albumButton;
    /**
     * Optional; when it is null, either button only dismisses the dialog.
     */
    private View.OnClickListener chooseListener;

    public PhotoChooseDialog(Context context) {
        this(context, R.style.KaihuConfirmDialog);
    }

    public PhotoChooseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setupViews();
    }

    private void setupViews() {

        View view = LayoutInflater.from(context).inflate(R.layout.kaihu_dialog_photo_obtain_choose,
                null);
        // Both buttons share this dialog as their listener; onClick forwards to chooseListener.
        cameraButton = (Button)view.findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(this);
        albumButton = (Button)view.findViewById(R.id.btn_album);
        albumButton.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        // The view is inflated with no parent, then set as the content.
        setContentView(view);
        Window win = getWindow();
        // Set after setContentView so that the window fills the screen width and wraps its height.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
    }

    public void setOnChooseListener(View.OnClickListener onClickListener) {
        chooseListener = onClickListener;
    }

    public void setButtonTexts(String cameraTxt, String albumTxt) {

        cameraButton.setText(cameraTxt);
        albumButton.setText(albumTxt);
    }

    /**
     * The listener runs before dismiss, so it can still use the dialog while it handles the tap.
     */
    @Override
    public void onClick(View v) {

        if (chooseListener != null) {
            chooseListener.onClick(v);
        }
        dismiss();
    }
}
