/*
 * Adapts the shared ID-card upload slot for the head photo. It enlarges the picture frame, swaps
 * the sample image and button texts, reports its own tracking events, and keeps the error detail
 * panel hidden. The base class calls these overrides during its own inflation and state changes.
 * The layout and state overrides run the base version first and then adjust its result.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.stat.StatsReporter;

public class UploadIdcardHeadLayout extends UploadIdcardPoisLayout implements View.OnClickListener {
    public UploadIdcardHeadLayout(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // Only the upload button is forwarded. The base class also routes the info button's clicks
        // here, and in this slot they are ignored.
        if (v.getId() == R.id.clb_pois) {
            super.onClick(v);
        }
    }

    public UploadIdcardHeadLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadIdcardHeadLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        // This must run after super.inflateLayout, which adds the views looked up here; the frame
        // size comes from dimension resources.
        super.inflateLayout();
        FrameLayout fl_pois = (FrameLayout) findViewById(R.id.fl_pois);
        ViewGroup.LayoutParams lp = fl_pois.getLayoutParams();
        lp.height = getResources().getDimensionPixelOffset(R.dimen.dimen_435_dip);
        lp.width = getResources().getDimensionPixelOffset(R.dimen.dimen_348_dip);
        fl_pois.setLayoutParams(lp);
        findViewById(R.id.iv_simple_pois).setBackgroundDrawable(getResources().getDrawable(R.drawable.sample3));
        ((TextView) findViewById(R.id.clb_pois)).setText(R.string.upload_head);
    }

    @Override
    protected void showRetryState() {
        super.showRetryState();
        ((TextView) findViewById(R.id.clb_pois)).setText(R.string.repate_upload_head);
    }

    @Override
    protected UploadPicLayout.PicActionListener createPicCallback() {
        return new UploadPicLayout.PicActionListener() {
            @Override
            public void onCameraSelected(int result) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_btn_sctx_photo");
            }

            @Override
            public void onAlbumSelected(int result) {

            }

            @Override
            public void onOtherSelected(int result) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_btn_sctx_cancel");
            }

            @Override
            public void onClick(int bitmapResult) {
                StatsReporter.trackEvent(getContext(), "g_click_sfzp_sctx");
            }
        };
    }

    @Override
    public void showError() {
        // The base call makes the error panel visible, so it is hidden again here. That leaves
        // only the error icon and the retry button showing.
        super.showError();
        errorInfoView.setVisibility(GONE);
    }
}
