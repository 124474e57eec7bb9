/*
 * Overlays a progress bar and percentage label while a document uploads, filling in simulated
 * progress. Status 1 shows the overlay and, if no upload is running, starts a ProgressTask on the
 * main thread that raises the shown value by 10 every 300 ms up to 90; statuses 2 and 3 hide it
 * and cancel the task, and 0 only hides it. The progress field is shared with the task, so an
 * outside setProgress call changes where the task continues.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.MainThreadHelper;

/**
 * 证件上传遮罩
 *
 */
public class CertUploadView extends RelativeLayout {
    private ProgressBar progressBar;  // 进度条
    private TextView percentText;     // 进度百分比
    private RelativeLayout container; // 最上层布局view
    private ProgressTask progressTask;// 自动加载进度任务
    private int progress;             // 进度

    private boolean uploading = false;
    private int progressStep = 0;
    private Context context;

    public CertUploadView(Context context) {
        this(context, null);
    }


    public CertUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CertUploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * 更新状态
     *
     * @param status: 上传状态，0遮罩隐藏，1遮罩显示并自动刷新进度，2、3遮罩隐藏并停止刷新进度
     */
    private void updateStatus(int status) {
        Logger.d("CertUploadView", "status=" + status);
        if (status == 0) {
            container.setVisibility(GONE);
        } else if (status == 1) {
            container.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            if (!uploading) {// 没有上传才开始刷新进度
                progress = 0;
                uploading = true;
                startProgressTask();
            }
        } else if (status == 2 || status == 3) {
            container.setVisibility(GONE);
            stopProgressTask();
        }
    }


    private void initView() {
        View view = RelativeLayout.inflate(context, R.layout.kaihu_view_cert_upload, null);
        container = view.findViewById(R.id.container_rl);
        percentText = view.findViewById(R.id.upload_progress_tv);
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        setProgress(0);
        addView(view, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        updateStatus(0);// 初始隐藏
    }


    /**
     * 开始刷新任务
     */
    private void startProgressTask() {
        // One task instance is reused, so cancelCallback can remove its pending delayed repost.
        if (progressTask == null)
            progressTask = new ProgressTask();
        MainThreadHelper.runOnUiThread(progressTask);
    }

    /**
     * 关闭刷新任务
     */
    public void stopProgressTask() {
        if (progressTask != null) {
            MainThreadHelper.cancelCallback(progressTask);
        }
        // Clearing the flag lets the next status 1 reset progress to 0 and restart the task.
        uploading = false;

    }


    /**
     * 设置进度
     */
    public void setProgress(int currPercent) {
        progress = currPercent;
        // The resource string is used as a format pattern with progress as its single argument.
        String text = String.format(context.getResources().getString(R.string.kaihu_doc_upload_progress),
                progress);
        percentText.setText(text);
        progressBar.setProgress(progress);
    }

    /**
     * 刷新进度任务
     *
     */
    class ProgressTask implements Runnable {
        @Override
        public void run() {
            setProgress(progress);
            // Each run shows the current value, then schedules the next: from 0 it shows 0, 10, up
            // to 90, ten runs over about 2.7 seconds, then stops reposting.
            if (progress < 90) {
                progress = progress + 10;
                MainThreadHelper.postDelayed(progressTask, 300);
            }
        }
    }
}
