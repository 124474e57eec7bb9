/*
 * Adapts the shared ID-card upload slot for the back side. It swaps the sample image and button
 * texts, reports back-side tracking events, and opens the info dialog with false rather than the
 * base's true.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.InfoDialogs;

/**
 * Layout : 上传 反面 布局
 */

public class UploadIdcardNegaLayout extends UploadIdcardPoisLayout implements View.OnClickListener {
    public UploadIdcardNegaLayout(Context context) {
        super(context);
    }

    public UploadIdcardNegaLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadIdcardNegaLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        // super.inflateLayout must run first so the looked-up views exist; the sample and text set
        // here replace what the base layout shows.
        super.inflateLayout();
        findViewById(R.id.iv_simple_pois).setBackgroundDrawable(getResources().getDrawable(R.drawable.sample2));
        ((TextView) findViewById(R.id.clb_pois)).setText(R.string.upload_nega);
    }

    @Override
    protected UploadPicLayout.PicActionListener createPicCallback() {
        return new UploadPicLayout.PicActionListener() {
            @Override
            public void onCameraSelected(int result) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_btn_backpic_photo");
            }

            @Override
            public void onAlbumSelected(int result) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_btn_backpic_album");
            }

            @Override
            public void onOtherSelected(int result) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_btn_backpic_cancel");
            }

            @Override
            public void onClick(int bitmapResult) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_backpic");
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Both ids arrive here because the base class registers this object as the listener on
        // both buttons in onFinishInflate. The upload button falls through to the base, which
        // clicks the picture view.
        if (v.getId() == R.id.btn_show_info) {
            InfoDialogs.showInfo(getContext(),false);
        } else if (v.getId() == R.id.clb_pois) {
            super.onClick(v);
        }
    }

    @Override
    protected void showRetryState() {
        // The base retry styling and unlock run first; this then overwrites the button text with
        // the back-side wording.
        super.showRetryState();
        ((TextView) findViewById(R.id.clb_pois)).setText(R.string.repate_upload_nega);
    }
}
