/*
 * Shared base for the video pages: it sets up the window, picks one of two layouts and drives the
 * waiting area, which subclasses switch through setVideoState and showQueuePosition. initView
 * fetches the Analytics and RequestManager instances before setupContent runs, so both fields are
 * set once the view is built. Each display method asks DeviceUtil.useNewVideoLayout again, and
 * only the new layout gets the animated dots and the loading animation; onDestroy stops both.
 */
package com.evtanix.plat.kaihu.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.RequestManager;
import com.evtanix.plat.kaihu.util.DeviceInfo;

@SuppressLint("Registered")
public abstract class BaseVideoActivity extends BaseActivity {
    private AnimationDrawable loadingAnim;
    private StringBuilder dots = new StringBuilder();
    protected Analytics manager;
    protected RequestManager requestManager;
    private TextView waitPrompt;
    private ImageView cameraView;

    // 每 500ms 循环追加省略号刷新等待提示
    private Handler dotHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Cycles the suffix through ".", "..", "..." and back to empty: at length 3 it is
            // cleared instead of extended, so four ticks make one round.
            if (dots.length() == 3) {
                dots.setLength(0);
            } else {
                dots.append(".");
            }

            String promptText = getString(R.string.video_connect, dots.toString());
            waitPrompt.setText(promptText);
            // Reposts itself every 500 ms, so the loop runs until message 0 is removed in
            // startLoading or onDestroy.
            dotHandler.sendEmptyMessageDelayed(0, 500);
        }
    };


    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        manager = Analytics.getInstance(that);
        requestManager = RequestManager.getInstance(that);
        setupContent();
    }

    private void setupContent() {
        // Keeps the screen on for as long as this page's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (DeviceUtil.useNewVideoLayout(that)) {
            setContentView(R.layout.page_video_dw_new);
        } else {
            setContentView(R.layout.page_video_dw);
        }
        waitPrompt = (TextView) findViewById(R.id.tv_wait_prompt);
        cameraView = (ImageView) findViewById(R.id.iv_camera);

        final String title = getString(R.string.video_title);
        setMidText(title);
        setRightClickType(3);
        manager.recordPage(null, title);
    }

    protected void showWaiting() {
        if (DeviceUtil.useNewVideoLayout(that)) {
            // The first message starts the self-repeating dot loop; the old layout shows fixed
            // text instead.
            dotHandler.sendEmptyMessage(0);
        } else {
            waitPrompt.setText(getString(R.string.video_requesting));
        }
    }

    protected void startLoading() {
        if (DeviceUtil.useNewVideoLayout(that)) {
            dotHandler.removeMessages(0);
            // The background is cleared so only the animated drawable shows; the cast needs
            // wait_loading to be an AnimationDrawable, or it throws ClassCastException.
            cameraView.setBackgroundDrawable(null);
            cameraView.setImageResource(R.drawable.wait_loading);
            loadingAnim = (AnimationDrawable) cameraView.getDrawable();
            loadingAnim.start();
        }
    }

    protected void showQueuePosition(int position) {
        if (DeviceUtil.useNewVideoLayout(that)) {
            // The new text gets the position and fifteen times it, so position 4 fills in 4 and
            // 60.
            waitPrompt.setText(getString(R.string.text_waiting_notice_new, position, 15 * position));
        } else {
            waitPrompt.setText(getString(R.string.text_waiting_notice, position));
        }
    }

    /**
     * The page's video state: 1 asking for the video service (the waiting text), 2 in the queue
     * (the loading animation), 3 in the video (the waiting views go).
     */
    protected void setVideoState(int state) {
        if (state == 1) {
            showWaiting();
        } else if (state == 2) {
            startLoading();
        } else if (state == 3) {
            findViewById(R.id.ll_wait).setVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
        }
    }

    protected void contactService() {
        DeviceInfo.callCustomerService(that);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the dot loop so no more messages reach the views after destruction; loadingAnim is
        // null unless startLoading ran on the new layout.
        dotHandler.removeMessages(0);
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }
}
