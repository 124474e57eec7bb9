/*
 * Shows a Strategy as a dialog with a title, an image loaded from a URL, colored content text, two
 * tip buttons and a close icon. The dialog cannot be cancelled by touching outside it. setActivity
 * must be called before bindStrategy, because the image load and the click handlers use the
 * activity. bindStrategy must run before any click, because click tracking reads the strategy's
 * policy. bindStrategy also records an exposure event. Close dismisses the dialog. The bottom tip
 * finishes the activity. The top tip either dismisses (type "1") or passes the type and link to
 * KaiHuBridgeMgr and finishes the activity. A layout listener caps the window height at two thirds
 * of the screen, and the width is fixed at 80 percent.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.Strategy;
import com.evtanix.plat.kaihu.sdkbridge.KaiHuBridgeMgr;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.support.StrategyMgr;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略引导弹框
 */
public class StrategyDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "StrategyDialog";

    private TextView titleView;
    private ImageView imageView;
    private TextView contentView;
    private TextView topTipView;
    private TextView bottomTipView;

    private Context context;
    /**
     * Set by bindStrategy; the click handlers and the tracking methods read it.
     */
    private Strategy strategy;
    /**
     * Host activity from setActivity. The close and top-tip branches call isDestroyed on it, so it
     * has to be set before the user can click.
     */
    private Activity activity;


    public StrategyDialog(Context context) {
        this(context, false);
    }

    public StrategyDialog(Context context, boolean isSingleButton) {
        this(context, R.style.KaihuConfirmDialog, isSingleButton);
    }

    public StrategyDialog(Context context, int theme, boolean isSingleButton) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The dialog can only be closed through its own controls.
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.kaihu_dialog_strategy, null);
        titleView = view.findViewById(R.id.kaihu_dialog_strategy_title_tv);
        imageView = view.findViewById(R.id.kaihu_dialog_strategy_iv);
        contentView = view.findViewById(R.id.kaihu_dialog_strategy_content_tv);
        topTipView = view.findViewById(R.id.kaihu_dialog_strategy_btnTopTip_tv);
        bottomTipView = view.findViewById(R.id.kaihu_dialog_strategy_btnBottomTip_tv);
        topTipView.setOnClickListener(this);
        bottomTipView.setOnClickListener(this);
        view.findViewById(R.id.kaihu_dialog_strategy_close_iv).setOnClickListener(this);
        // Runs after every layout pass of the content view. The window height is capped only when
        // the content overshoots the cap by more than 20 px. For example, on a 1920 px screen,
        // maxHei is 1280; a layout 1301 px tall sets the window height to 1280, and one 1290 px
        // tall is left alone.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, int oldBottom) {
                KaiHuLogger.debug(TAG, "onLayoutChange top " + top + " bottom " + bottom);
                int[] screenSize = DisplayUtil.getScreenSize(getContext());
                int maxHei = screenSize[1] * 2 / 3;
                KaiHuLogger.debug(TAG, "maxHei " + maxHei);
                if (bottom - top > maxHei + 20) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    lp.height = maxHei;
                    getWindow().setAttributes(lp);
                }
            }
        });
        setContentView(view);
        // Runs after setContentView, so that the width is applied to window attributes that
        // already hold the content.
        adjustWidth();
    }

    /**
     * 调整弹框宽度为屏幕宽度的80%
     */
    protected void adjustWidth() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080 px wide screen gives an 864 px wide dialog.
        lp.width = (int) (metrics.widthPixels * 0.8);
        getWindow().setAttributes(lp);
    }


    public void setActivity(Activity mActivity) {
        this.activity = mActivity;
    }

    /**
     * 设置策略
     *
     * @param strategy
     */
    public void bindStrategy(Strategy strategy) {
        this.strategy = strategy;
        titleView.setText(strategy.getTitle());
        SpannableStringBuilder contentStyle = buildContent();
        contentView.setText(contentStyle);
        topTipView.setText(strategy.getBtnTopTip());
        bottomTipView.setText(strategy.getBtnBottomTip());
        // Image loading is tied to the activity from setActivity.
        ImageLoader.with(activity).setUrl(strategy.getImgUrl()).into(imageView);
        trackExposure();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kaihu_dialog_strategy_close_iv) { //取消
            if (!this.activity.isDestroyed()) {
                // StrategyMgr's dialog-showing flag is set to true on dismissal here and in the
                // type "1" branch below. The dismiss is skipped if the activity is already
                // destroyed, but the click is still tracked.
                StrategyMgr.getInstance().setDialogShowing(true);
                dismiss();
            }
            trackClick("gpkh_cot_gpkhwltc_pop_close");
        } else if (v.getId() == R.id.kaihu_dialog_strategy_btnBottomTip_tv) {
            if (this.activity != null) {
                this.activity.finish();
            }
            trackClick("gpkh_cot_gpkhwltc_pop_delete");
        } else if (v.getId() == R.id.kaihu_dialog_strategy_btnTopTip_tv) {
            trackClick("gpkh_cot_gpkhwltc_pop_go");
            if (strategy != null) {
                try {
                    // Type "1" behaves like close. Any other type is forwarded to the bridge, and
                    // the activity is finished.
                    if ("1".equals(strategy.getType())) {
                        if (!this.activity.isDestroyed()) {
                            StrategyMgr.getInstance().setDialogShowing(true);
                            dismiss();
                        }
                    } else {
                        openLink();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开链接
     *
     * @throws JSONException
     */
    private void openLink() throws JSONException {
        // The type and link are sent as a JSON string under the action name "kaiHuStrategyDialog".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", strategy.getType());
        jsonObject.put("link", strategy.getLink());
        KaiHuBridgeMgr.getInstance().doRspKaiHuSdk("kaiHuStrategyDialog",
                jsonObject.toString());
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    /**
     * 打点
     *
     * @param event
     */
    private void trackClick(String event) {
        // Click events are recorded with "0" as the third argument; exposure uses "2". Both send
        // the strategy's policy as strategyId.
        HashMap<String, String> params = new HashMap<>();
        params.put("strategyId", strategy.getPolicy());
        StatUtil.recordWithMap(context, event, "0", params);
    }

    private void trackExposure() {
        HashMap<String, String> params = new HashMap<>();
        params.put("strategyId", strategy.getPolicy());
        StatUtil.recordWithMap(context, "gpkh_cot_gpkhwltc", "2", params);
    }

    /**
     * 内容按|分段，奇数段红色，偶数段黑色
     *
     * @return
     */
    private SpannableStringBuilder buildContent() {
        // The character class matches a literal '|', which would otherwise mean alternation. For
        // example, "a|b|c" gives segments a (black), b (red) and c (black). Java's split drops
        // trailing empty segments.
        String[] split = strategy.getContent().split("[|]");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < split.length; i++) {
            spannableStringBuilder.append(split[i]);
            if (i % 2 == 1) {
                applyColorSpan(spannableStringBuilder, Color.RED, split[i]);
            } else {
                applyColorSpan(spannableStringBuilder, Color.BLACK, split[i]);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 对部分字体着色
     *
     * @param spannableStringBuilder
     * @param color
     */
    private void applyColorSpan(SpannableStringBuilder spannableStringBuilder, int color,
                                String str) {
        // The span covers the last str.length() characters, which are the segment just appended.
        // For example, after appending "b" to "a", the span runs from 1 to 2.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color),
                spannableStringBuilder.length() - str.length(),
                spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A failure in super.show(), for example when the host window is no longer valid, is logged at
     * verbose level instead of being thrown.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable e) {
            KaiHuLogger.verbose(TAG, e.getMessage());
        }
    }
}
