/*
 * Click listener that calls onValidClick only when a tap arrives within 300 ms of the previous
 * one, making it the second tap in a row. When network checking is on and
 * SdkConfigFlags.checkLoginEnabled returns false, the tap is ignored without its time being
 * recorded.
 */
package com.evtanix.plat.kaihu.sdk.listener;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.util.Logger;

/**
 * 限流 ClickListener（使用2次点击）
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private final static String tag = ThrottledClickListener.class.getSimpleName();

    private long lastClickTime;
    private int clickCount;//连续点击次数（2次）
    /**
     * 连续点击次数
     */
    private int requiredClicks = 2;
    /**
     * 是否检测网络
     */
    private boolean checkNetwork = true;
    private Context context;

    public ThrottledClickListener(Context context) {
        this.context = context;
    }

    public abstract void onValidClick(View v);

    private void handleClick(View v) {
        if (checkNetwork) {
            if (!SdkConfigFlags.checkLoginEnabled(context)) {
                return;
            }
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long interval = elapsedRealtime - lastClickTime;
        // A gap over 300 ms restarts the count at 1. Taps at 0 and 200 ms bring the count to 2,
        // which fires onValidClick and resets the count to 0. Taps at 0 and 400 ms leave the count
        // at 1.
        if (interval > 300) {
            clickCount = 0;
            clickCount++;
        } else {
            clickCount++;
            if (clickCount >= requiredClicks) {
                onValidClick(v);
                clickCount = 0;
            }
        }
        Logger.debug(tag, "clickTimes " + clickCount + " interval " + interval);
        lastClickTime = elapsedRealtime;
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }
}
