/*
 * Base screen for the video step: on content init it gets the NetworkManager, builds the video
 * page with the screen kept on, sets the title, and asks the manager for the step using that
 * title. Its handler animates the connecting prompt by reposting itself every half second, and
 * onDestroy removes the pending messages so that loop ends.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.support.NetworkManager;

/**
 * 视频链接抽象类
 */
@SuppressLint("Registered")
public abstract class BaseVideoActivity extends BaseActivity {

    private ImageView cameraView;   // 视频窗口
    private TextView tipView;       // 提示文本视图
    private StringBuilder dots = new StringBuilder();   // 等待提示中循环显示的点
    protected NetworkManager videoManager;

    /**
     * Each message moves the dots one step through "", ".", "..", "..." and back to "", shows them
     * inside the connecting text, then schedules the next step 500 ms later.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (dots.length() == 3) {
                dots.setLength(0);
            } else {
                dots.append(".");
            }

            String tip = getString(R.string.kaihu_video_connect, dots.toString());
            tipView.setText(tip);

            handler.sendEmptyMessageDelayed(0, 500);
        }
    };


    private void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.kaihu_page_video_dw_new);
        tipView = (TextView) findViewById(R.id.tv_wait_prompt);
        cameraView = (ImageView) findViewById(R.id.iv_camera);

        String title = getString(R.string.kaihu_video_title);
        setMidText(title);

        setRightClickType(3);

        videoManager.queryStep(null, title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this, the reposting handler would keep updating tipView after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }



    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);

        // Must be set before initViews, which calls queryStep on it.
        videoManager = NetworkManager.getInstance(this);

        initViews();
    }
}
