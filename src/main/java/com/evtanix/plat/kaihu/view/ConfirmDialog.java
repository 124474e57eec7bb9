/*
 * Builds a themed confirmation dialog with a title, a message, an optional scrollable custom view
 * and one or two buttons. The constructor inflates the layout and sets the window to three
 * quarters of the display width, so every setter can be called before show. Both buttons send
 * their clicks through onClick, which dismisses the dialog when autoDismiss is set and then calls
 * the listener stored for that button. A layout listener caps the window height at two thirds of
 * the screen when the content grows taller.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * These fields are reachable from subclasses; setSingleButtonStyle, also protected, restyles
     * them.
     */
    protected Button positiveButton;
    protected Button negativeButton;
    protected View midDivider;
    private boolean singleButton = false;
    private TextView titleView;
    private TextView contentView;
    private TextView contentView2;
    private ImageView icon1;
    private ImageView icon2;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private ExpandWebView webView;
    private Context context;
    private boolean autoDismiss = true;
    /**
     * Gravity of the message view as inflated, restored when setContentCentered(false) is called.
     */
    private int contentGravity;


    public ConfirmDialog(Context context) {
        this(context, false);
    }

    public ConfirmDialog(Context context, boolean singleButton) {
        this(context, R.style.KaihuConfirmDialog, singleButton);
    }

    public ConfirmDialog(Context context, int theme, boolean singleButton) {
        super(context, theme);
        // Stored before initViews, which inflates the layout with it.
        this.context = context;
        this.singleButton = singleButton;
        initViews();
    }

    private void initViews() {
        View contenView = LayoutInflater.from(context).inflate(
                R.layout.kaihu_dialog_confirm2, null);

        positiveButton = (Button) contenView.findViewById(R.id.btn_positive);
        negativeButton = (Button) contenView.findViewById(R.id.btn_negative);
        titleView = (TextView) contenView.findViewById(R.id.tv_title);
        contentView = (TextView) contenView.findViewById(R.id.tv_content);
        contentView2 = (TextView) contenView.findViewById(R.id.tv_content2);
        contentGravity = contentView.getGravity();
        midDivider = contenView.findViewById(R.id.mid_divider);
        icon1 = (ImageView) contenView.findViewById(R.id.iv1);
        icon2 = (ImageView) contenView.findViewById(R.id.iv2);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        if (singleButton) {
            setSingleButtonStyle(context);
        }
        contenView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                KaiHuLogger.debug("ConfirmDialog","onLayoutChange top " + top + " bottom " + bottom);
                // Example: a screen 1920 px tall gives a cap of 1280 px. Content taller than 1300
                // px (the cap plus a 20 px margin) fixes the window height at 1280, and shorter
                // content leaves the window's height unchanged.
                int maxHei = DisplayUtil.getScreenSize(getContext())[1] * 2 / 3;

                KaiHuLogger.debug("ConfirmDialog", "maxHei " + maxHei);
                if (bottom - top > maxHei + 20) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

                    params.height = maxHei;
                    getWindow().setAttributes(params);
                }
            }
        });

        setContentView(contenView);
        // Example: on a display 1080 px wide the window becomes 810 px wide.
        setWidthScale(0.75f);

    }

    public TextView getContentTextView() {
        return contentView;
    }

    /**
     * The width is a fraction of the display width in pixels; the height is left unchanged.
     */
    public void setWidthScale(float withScale) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = (int) (dm.widthPixels * withScale);
        getWindow().setAttributes(params);
    }

    public void setContentRes(int resId) {
        contentView.setText(resId);
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        negativeButton.setText(resId);
        negativeListener = listener;
    }

    /**
     * Hides the second button and the divider, and gives the remaining button the single-button
     * background and grey text.
     */
    protected void setSingleButtonStyle(Context context) {
        negativeButton.setVisibility(View.GONE);
        midDivider.setVisibility(View.GONE);
        positiveButton.setBackgroundResource(R.drawable.kaihu_sel_btn_single);
        positiveButton.setTextColor(contentView.getResources().getColor(R.color.kaihu_text_color_gray_323232));
    }

    public void setScrollContent(View view) {
        // Works only after setContentView has run in the constructor. A ScrollView holds a single
        // child, so the old content is removed first.
        ScrollView scrollView = (ScrollView) findViewById(R.id.sv_content);
        scrollView.removeAllViews();
        scrollView.addView(view);
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    public void setMessage(CharSequence text) {
        setContentText(text);
    }

    public void setMessage(int resId) {
        setContentRes(resId);
    }

    public void setContentCentered(boolean centered) {
        // Centering applies only horizontally; false restores the inflated gravity, not a fixed
        // one.
        contentView.setGravity(centered ? Gravity.CENTER_HORIZONTAL : contentGravity);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleRes(int titleResId) {
        titleView.setText(titleResId);
    }

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        positiveButton.setText(resId);
        positiveListener = listener;
    }

    public void setTitleText(CharSequence title) {
        // Null or empty text is ignored and the current title stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setPositiveTextColor(int textColor) {
        positiveButton.setTextColor(textColor);
    }

    /**
     * Replaces the dialog's own click handler on this button. The click then neither dismisses the
     * dialog nor reaches a listener set with setPositiveButton.
     */
    public void setPositiveButtonDirect(int resId, View.OnClickListener listener) {
        positiveButton.setText(resId);
        positiveButton.setOnClickListener(listener);
    }

    public void onClick(View v) {
        // Dismisses before the listener runs, so a listener that shows the dialog again leaves it
        // showing.
        if (autoDismiss) {
            dismiss();
        }
        // Both buttons share this one handler, so they are told apart by view id.
        int vid = v.getId();
        if (R.id.btn_positive == vid) {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
        } else if (R.id.btn_negative == vid) {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
        }
    }

    /** false: a button click runs its listener and leaves the dialog open. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** The left button of the layout (the one kept in the single-button style). */
    public void setLeftButton(int resId, View.OnClickListener listener) {
        setPositiveButton(resId, listener);
    }

    public void setRightButton(int resId, View.OnClickListener listener) {
        setNegativeButton(resId, listener);
    }

    public void setConfirmButton(int resId, View.OnClickListener listener) {
        setPositiveButton(resId, listener);
    }

    public void setOkButton(int resId, View.OnClickListener listener) {
        setPositiveButton(resId, listener);
    }

    public void setCancelButton(int resId, View.OnClickListener listener) {
        setNegativeButton(resId, listener);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    /** Text colour (a colour value) of the confirm button. */
    public void setButtonColor(int color) {
        positiveButton.setTextColor(color);
    }

    /** Background drawable resource of the confirm button. */
    public void setButtonStyle(int backgroundRes) {
        positiveButton.setBackgroundResource(backgroundRes);
    }

    public void setHeadText(CharSequence title) {
        setTitleText(title);
    }

    public void setMessageText(CharSequence text) {
        setContentText(text);
    }

    public void setContent(View view) {
        setScrollContent(view);
    }

    public void setTitleCentered(boolean centered) {
        // Either centred both ways, or start-aligned and centred vertically.
        titleView.setGravity(centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /** The dialog has its own title view; the window title is not shown. */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitleRes(titleId);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != webView) {
            webView.release();
        }
    }

    /**
     * Any value other than VISIBLE also hides the top divider.
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            findViewById(R.id.divider_top).setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // Any Throwable raised while showing is logged at verbose level and not passed on, and the
        // dialog then stays hidden.
        try {
            super.show();
        } catch (Throwable e) {
            KaiHuLogger.verbose("ConfirmDialog", e.getMessage());
        }
    }

}
