/*
 * Result tip page that moves on after about three seconds or on a tap, whichever comes first, with
 * back disabled. A single-thread timer counts down once a second and calls goNextAndFinish at
 * zero; that method is synchronized and guarded by navigated, so only the first caller stops the
 * timer and calls goPopNextCls with VideoBeforeActi.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class KaihuResultTipActivity extends BaseActivity {
    private int countdown = 3;

    ScheduledExecutorService timer;

    private boolean navigated = false;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setMidText(R.string.apply_result_title);
        setLeftLayoutVisible(View.GONE);
        setContentView(R.layout.activity_kaihu_result_tip);
        setRightClickType(3);
        findViewById(R.id.result_tip_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextAndFinish();
            }
        });

        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                --countdown;

                // From 3, the third tick at about 3000 ms brings countdown to 0.
                if (countdown <= 0) {
                    goNextAndFinish();
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private synchronized void goNextAndFinish() {
        if (navigated) {
            return;
        }
        navigated = true;
        timer.shutdown();
        goPopNextCls(VideoBeforeActi.class);
        finish();
    }

    @Override
    public void onBackPressedAction() {
        //屏蔽返回键
    }

    @Override
    public void onDestroy() {
        // Stops the timer if the page is left without navigating.
        if (timer != null && !timer.isShutdown()) {
            timer.shutdown();
        }
        super.onDestroy();
    }
}
