/*
 * Shows a confirmation dialog with a title, a message and one or two buttons, inflated and wired
 * in the constructor. Both buttons route to the dialog's own onClick, which dismisses it and then
 * forwards the click to the listener registered for that button. The window width is set to 80% of
 * the screen, and a layout listener caps the height at two thirds of the screen height.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.util.DisplayUtil;
import com.evtanix.plat.kaihu.sdk.util.Logger;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Set by setNegativeButton and setPositiveButton; while one is null, that button only
     * dismisses the dialog.
     */
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private ExpandWebView        webView;

    protected Button             positiveButton;
    protected Button             negativeButton;
    private TextView        titleView;
    private TextView        messageView;
    private TextView        hintView;
    protected View               divider;
    private ImageView       iconTop;
    private ImageView       iconBottom;
    private boolean         singleButton = false;
    private Context         context;

    public ConfirmDialog(Context context, boolean singleButton) {
        this(context, R.style.Dialog_KHSDK, singleButton);
    }

    public ConfirmDialog(Context context) {
        this(context, false);
    }

    /**
     * Views are inflated here, so every setter can be used right after construction.
     */
    public ConfirmDialog(Context context, int theme, boolean singleButton) {
        super(context, theme);
        this.context = context;
        this.singleButton = singleButton;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.khsdk_dialog_alert, null);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        hintView = (TextView)view.findViewById(R.id.txt_hint);
        divider =  view.findViewById(R.id.divider);

        iconTop = (ImageView) view.findViewById(R.id.icon_top);
        iconBottom = (ImageView) view.findViewById(R.id.icon_bottom);

        // The dialog itself handles both buttons, so a click always dismisses it even when no
        // listener is set.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // Applied once at construction; the button layout cannot be switched later.
        if (singleButton) {
            applySingleButtonStyle(context);
        }

        // Each layout pass checks the content height against two thirds of the screen. A 1920px
        // screen gives maxHei 1280, so content taller than 1300px, with its 20px slack, shrinks
        // the window to 1280.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                Logger.debug("ConfirmDialog", "onLayoutChange top " + top + " bottom " + bottom);

                int[] wh = DisplayUtil.getScreenSize(getContext());

                int maxHei = wh[1] * 2 / 3;
                Logger.debug("ConfirmDialog", "maxHei " + maxHei);

                if ((bottom - top) > (maxHei + 20)) {
                    android.view.WindowManager.LayoutParams params
                            = getWindow().getAttributes();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

                    params.height = maxHei;

                    getWindow().setAttributes(params);
                }
            }
        });

        setContentView(view);

        setDialogWidth();
    }

    /**
     * For example, a 1080px-wide display gives a window width of 864.
     */
    protected void setDialogWidth() {
        android.view.WindowManager.LayoutParams params
                = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(params);
    }

    public TextView getMessageView() {
        return this.messageView;
    }

    /**
     * A ScrollView can hold only one direct child, so the old content is removed before the new
     * view is added.
     */
    public void setCustomView(View view) {
        ScrollView scrollView = (ScrollView) findViewById(R.id.dialog_content);
        scrollView.removeAllViews();
        scrollView.addView(view);
    }

    public void setMessageCentered(boolean center) {
        messageView.setGravity(center ? Gravity.CENTER_HORIZONTAL : Gravity.START);
    }

    public void setMessageResId(int id) {
        messageView.setText(id);
    }

    public void setMessageText(CharSequence text) {
        messageView.setText(text);
    }

    public void setTitleResId(int id) {
        titleView.setText(id);
    }

    /**
     * Null or empty text leaves the current title in place.
     */
    public void setTitleText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public void setNegativeButton(int resId, View.OnClickListener lis) {
        negativeButton.setText(resId);
        negativeListener = lis;
    }

    public void setPositiveButton( int btnNameId, View.OnClickListener listener) {
        positiveButton.setText(btnNameId);
        positiveListener = listener;
    }

    /**
     * Hides the negative button and its divider, and gives the positive button the bottom
     * background and the item text color.
     */
    protected void applySingleButtonStyle(Context context) {
        negativeButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        positiveButton.setBackgroundResource(R.drawable.khsdk_dialog_bg_btn_bottom);
        positiveButton.setTextColor(messageView.getResources().getColor(R.color.khsdk_itemClickTextColor));
    }

    /**
     * Any value other than VISIBLE also hides the dialog_main container.
     */
    public void setTitleVisibility(int visible) {
        titleView.setVisibility(visible);

        if (visible != View.VISIBLE) {
            View main = findViewById(R.id.dialog_main);
            main.setVisibility(View.GONE);
        }
    }

    /**
     * The dismiss happens before the listener runs, so it happens even if the listener throws.
     */
    @Override
    public void onClick(View v) {
        dismiss();

        int id = v.getId();
        if (R.id.btn_positive == id) {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
        } else if (R.id.btn_negative == id) {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Errors thrown while showing are logged instead of being passed to the caller.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable t) {
            Logger.error("ConfirmDialog", t.getMessage());
        }
    }


}
