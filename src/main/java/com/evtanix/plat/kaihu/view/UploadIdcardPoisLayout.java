/*
 * A reusable upload slot for one ID-card picture whose default hooks track front-side events;
 * subclasses adapt it for other pictures. onFinishInflate calls the inflateLayout hook, looks up
 * the views, and wires an inner UploadPicLayout with the createPicCallback tracking hooks and an
 * upload listener that forwards to the caller's resultListener. The host then drives state through
 * showError, showSuccess and refreshStatus, and each of these ends in the overridable
 * showRetryState. Activity results are fed back through onPicResult.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.CenterLockableButton;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.InfoDialogs;

import org.json.JSONObject;

/**
 * 复用类 : 上传 正反面 模块
 */

public class UploadIdcardPoisLayout extends FrameLayout implements View.OnClickListener {
    private UploadPicLayout picLayout;
    private CenterLockableButton actionButton;
    private ImageView resultIcon;
    protected View errorInfoView;
    private UploadPicLayout.UploadListener resultListener;
    private View showInfoButton;

    /**
     * Last code returned by the caller's upload listener. It stays -1 until a listener has been
     * set and called, and showError reports it.
     */
    private int resultCode = -1;

    public UploadIdcardPoisLayout(Context context) {
        super(context);
    }

    public UploadIdcardPoisLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadIdcardPoisLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected UploadPicLayout.PicActionListener createPicCallback() {
        return new UploadPicLayout.PicActionListener() {
            @Override
            public void onCameraSelected(int result) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_btn_frontpic_photo");
            }

            @Override
            public void onAlbumSelected(int result) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_btn_frontpic_album");
            }

            @Override
            public void onOtherSelected(int result) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_btn_frontpic_cancel");
            }

            @Override
            public void onClick(int bitmapResult) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_frontpic");
            }
        };
    }

    /**
     * Runs each time picLayout invokes the upload listener, before the caller's listener. The lock
     * is lifted later by showRetryState, through showError or showSuccess.
     */
    private void hideStatusViews(int result) {
        findViewById(R.id.tv_only_kaihui_posi).setVisibility(GONE);
        findViewById(R.id.iv_simple_pois).setVisibility(GONE);
        resultIcon.setVisibility(GONE);
        errorInfoView.setVisibility(GONE);
        actionButton.lock();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The hook must add the content before the lookups below; subclasses extend it after
        // calling super.
        inflateLayout();

        actionButton = (CenterLockableButton) findViewById(R.id.clb_pois);
        resultIcon = (ImageView) findViewById(R.id.iv_result_icon);

        picLayout = (UploadPicLayout) findViewById(R.id.view_pois);
        // The callback factories can be overridden, so any subclass versions are the ones wired
        // here.
        picLayout.setShowSuccess(true).setActionListener(createPicCallback()).setUploadListener(createResultListener());

        actionButton.setLockedTextColor(R.color.ff999999);
        actionButton.setUnlockedTextColor(R.color.white);
        actionButton.setOnClickListener(this);

        errorInfoView = findViewById(R.id.ll_error_info);

        showInfoButton = findViewById(R.id.btn_show_info);

        // This object is the click listener for both buttons, so a subclass onClick override
        // receives both ids.
        showInfoButton.setOnClickListener(this);
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.upload_idcard_layout, this);
    }

    protected UploadPicLayout.UploadListener createResultListener() {
        return new UploadPicLayout.UploadListener() {
            @Override
            public int upload(int result, String picPath, String uqid, JSONObject extra) {
                // With no resultListener set, the previous resultCode is returned unchanged; that
                // value starts at -1.
                hideStatusViews(result);
                if (resultListener != null) {
                    resultCode = resultListener.upload(result, picPath, uqid, extra);
                }
                return resultCode;
            }
        };
    }

    public void showError() {
        Analytics.getInstance(getContext()).reportResult(resultCode);
        // The picture itself is made non-clickable after a failure. Retry goes through the action
        // button, which calls performClick on it.
        picLayout.onUploadFailed();
        picLayout.setClickable(false);

        findViewById(R.id.tv_only_kaihui_posi).setVisibility(GONE);
        findViewById(R.id.iv_simple_pois).setVisibility(GONE);
        errorInfoView.setVisibility(VISIBLE);
        resultIcon.setBackgroundResource(R.drawable.icon_error_msg);
        resultIcon.setVisibility(VISIBLE);

        // Ends in the overridable retry state, which restyles the action button and unlocks it.
        showRetryState();
    }

    /**
     * 描述： 显示重试
     */
    protected void showRetryState() {
        actionButton.setText(R.string.repate_upload_posi);
        actionButton.setLockedTextColor(R.color.ff999999);
        actionButton.setUnlockedTextColor(R.color.btn_color_blue);
        actionButton.setLockedBackground(R.drawable.shape_corner_line);
        actionButton.setUnlockedBackground(R.drawable.shape_corner_line_bule);
        actionButton.unlock();
    }

    public void showSuccess() {
        picLayout.onUploadSuccess();

        findViewById(R.id.tv_only_kaihui_posi).setVisibility(GONE);
        findViewById(R.id.iv_simple_pois).setVisibility(GONE);
        errorInfoView.setVisibility(GONE);
        resultIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_correct_pop));
        resultIcon.setVisibility(VISIBLE);

        // Success also ends in the retry state, so the button is left unlocked with retry styling.
        showRetryState();
    }

    /**
     * 描述:pic 是否正在上传
     *
     * @return true表示 正在上传，不可进行下一步骤
     */
    public boolean isPicValid() {
        return picLayout.isProgressing();
    }

    /**
     * True when this slot holds an uploaded image.
     */
    public boolean hasImage() {
        return picLayout.hasImage();
    }

    /**
     * Each setter needs picLayout, which exists only after onFinishInflate, and returns this for
     * chaining.
     */
    public UploadIdcardPoisLayout setMaxPicCount(int maxPicCount) {
        picLayout.setQuality(maxPicCount);
        return this;
    }

    public UploadIdcardPoisLayout setPicTitle(String picTitle) {
        picLayout.setImageNo(picTitle);
        return this;
    }

    /**
     * Head photo: taken with the in-app camera (as UploadHeadActi sets it).
     */
    public UploadIdcardPoisLayout setHeadMode(boolean headMode) {
        return setPicRequired(headMode);
    }

    public UploadIdcardPoisLayout setPicRequired(boolean required) {
        picLayout.setTakePhotoApp(required);
        return this;
    }

    public UploadIdcardPoisLayout setPicBarColor(int color) {
        picLayout.setMaxSize(color);
        return this;
    }

    public UploadIdcardPoisLayout setPicListener(UploadPicLayout.CompressListener listener) {
        picLayout.setCompressListener(listener);
        return this;
    }

    /**
     * The listener is kept here rather than on picLayout; the wrapper from createResultListener
     * calls it after hiding the status views.
     */
    public UploadIdcardPoisLayout setResultListener(UploadPicLayout.UploadListener listener) {
        this.resultListener = listener;
        return this;
    }

    public UploadIdcardPoisLayout setPicPlaceholder(int resource) {
        picLayout.setIndex(resource);
        return this;
    }

    public UploadIdcardPoisLayout setPicHint(String resource) {
        picLayout.setTempFileName(resource);
        return this;
    }

    @Override
    public void onClick(View v) {
        // The base class opens the info dialog with true; subclasses change or drop this branch.
        if (v.getId() == R.id.btn_show_info) {
            InfoDialogs.showInfo(getContext(),true);
        } else if (v.getId() == R.id.clb_pois) {
            picLayout.performClick();
        }
    }

    public void onPicResult(int requestCode, Intent data) {
        // The host activity must forward its results here for picLayout to handle them.
        picLayout.onActivityResult(requestCode, data);
    }

    public void refreshStatus() {
        // When a stored picture is restored, the slot shows success. The lock here is undone at
        // once, because showSuccess ends in showRetryState, which unlocks the button.
        if (picLayout.restoreFromTemp()) {
            actionButton.lock();
            showSuccess();
        }
    }
}
