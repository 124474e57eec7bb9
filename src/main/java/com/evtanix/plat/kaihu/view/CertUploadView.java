/*
 * Full-size overlay that shows an upload percentage driven by a timer, not by transfer data.
 * updateStatus is the single path for state changes. Status 1 shows the overlay and, if no run is
 * active, starts a self-reposting task on the main thread. Status 2 and 3 hide the overlay and
 * cancel the task; status 0 only hides it. setPercent can also be called directly to show any
 * value.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.ThreadUtil;

/**
 * "上传中" 浮层
 *
 */
public class CertUploadView extends RelativeLayout {

    private Context context;
    private RelativeLayout layoutFloatLayer;
    private TextView tipView;
    private ProgressBar progressBar;
    private UploadTask uploadTask;
    private int percent;
    private boolean isUploading = false;
    private int retryCount = 0;
    private int status = 0;

    public CertUploadView(Context context) {
        this(context, null);
    }

    public CertUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CertUploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, then added at match-parent so the overlay fills this view.
        View mainView = RelativeLayout.inflate(context, R.layout.kaihu_view_upload_cert, null);
        layoutFloatLayer = mainView.findViewById(R.id.layout_float_layer);
        tipView = mainView.findViewById(R.id.tv_result_tip);
        progressBar = mainView.findViewById(R.id.pro_upload_photo);
        progressBar.setMax(100);
        setPercent(0);
        addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // status is already 0, so this call only hides the overlay at startup.
        updateStatus(0);
    }

    private void updateStatus(int status) {
        KaiHuLogger.debug("CertUploadView", "status=" + status);
        this.status = status;
        switch (status) {
            case 0:
                layoutFloatLayer.setVisibility(View.GONE);
                break;
            case 1:
                layoutFloatLayer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // isUploading stops a repeated status 1 from restarting the count; stopUpload
                // clears it, so the next status 1 starts again from 0.
                if (!isUploading) {
                    percent = 0;
                    isUploading = true;
                    startUpload();
                }
                break;
            case 2:
            case 3:
                layoutFloatLayer.setVisibility(View.GONE);
                stopUpload();
                break;
            default:
                break;
        }
    }

    private void startUpload() {
        if (uploadTask == null) {
            uploadTask = new UploadTask();
        }
        ThreadUtil.runOnMainThread(uploadTask);
    }

    public void stopUpload() {
        if (uploadTask != null) {
            // Removes any pending repost, so the percentage stays where it is.
            ThreadUtil.removeMainThreadCallbacks(uploadTask);
        }
        isUploading = false;
    }

    public void setPercent(int currPercent) {
        percent = currPercent;
        String tip = String.format(context.getResources().getString(R.string.kaihu_uploading_percent), percent);
        tipView.setText(tip);
        progressBar.setProgress(percent);
    }

    /**
     * Each run shows the current percent and, while it is below 90, adds 10 and reposts itself
     * after 300 ms. The display therefore steps 0, 10, … 90 and stops at 90.
     */
    class UploadTask implements Runnable {
        @Override
        public void run() {
            setPercent(percent);
            if (percent < 90) {
                percent += 10;
                ThreadUtil.postOnMainThread(uploadTask, 300);
            }
        }
    }

    /**
     * 0 hidden, 1 uploading (overlay with progress), 2 uploaded, 3 failed.
     */
    public void setStatus(int status) {
        updateStatus(status);
    }

    /**
     * Same effect as setStatus.
     */
    public void setState(int state) {
        updateStatus(state);
    }

    public int getState() {
        return status;
    }

    /** True while the upload overlay is shown. */
    public boolean isProgressing() {
        return status == 1;
    }

    /** Stops the progress; called when the owner goes away. */
    public void release() {
        // Cancels any pending repost and clears isUploading; the overlay's visibility is left as
        // it is.
        stopUpload();
    }

}
