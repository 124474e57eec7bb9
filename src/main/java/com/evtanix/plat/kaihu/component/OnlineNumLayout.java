/*
 * Shows a simulated count of people opening accounts, computed from the current hour and minute
 * against a fixed 24-row table. A Handler drives two self-repeating loops. Message 1000 replays a
 * fade-in and then a fade-out of the number every five seconds. Message 2000 recomputes the number
 * and re-posts itself after the minute interval of the current hour's row. Each loop runs only
 * once a message with its code has been sent to refreshHandler.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.Calendar;

/**
 * create desc: 在线开户人数显示区域
 */
public class OnlineNumLayout extends BaseComp {
    /**
     * 开户数模拟数据
     * 第一列代表24小时制的时刻，[0,23]
     * 第二列代表基准值
     * 第三列代表填充频率（增加多少人所用的时间），单位分钟
     * 第四列代表每次填充的人数
     */
    final static int[][] onlineNumTable = {
            {0, 50, 10, -2,},
            {1, 22, 10, -1,},
            {2, 17, 10, -1,},
            {3, 11, 10, 0,},
            {4, 12, 10, 0,},
            {5, 17, 5, 2,},
            {6, 42, 10, 5,},
            {7, 71, 5, 5,},
            {8, 132, 5, 4,},
            {9, 185, 5, 5,},
            {10, 239, 5, -3,},
            {11, 200, 10, 0,},
            {12, 199, 30, -1,},
            {13, 197, 10, -1,},
            {14, 191, 10, -1,},
            {15, 183, 5, -3,},
            {16, 149, 5, -2,},
            {17, 120, 10, -1,},
            {18, 111, 20, 1,},
            {19, 113, 10, 1,},
            {20, 122, 5, 2,},
            {21, 143, 10, -1,},
            {22, 137, 5, -4,},
            {23, 91, 5, -3,},
    };

    private Animation fadeInAnim, fadeOutAnim;

    private TextView numText;

    public OnlineNumLayout(Context context) {
        super(context);
    }

    public OnlineNumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineNumLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view; each case re-posts its own code, so one message starts a loop that keeps going
     * until its messages are removed.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KaiHuLogger.debug("OnlineNumLayout", "msg. what " + msg.what);

            switch (msg.what) {
                case 1000:
                    startFadeIn();
                    refreshHandler.sendEmptyMessageDelayed(1000, 5 * 1000);
                    break;
                case 2000:
                    refreshOnlineNum();
                    refreshHandler.sendEmptyMessageDelayed(2000, getRefreshDelay());
                    break;
            }

        }
    };

    private Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the end of the fade-in triggers the fade-out, so the pair plays once per 1000
            // message.
            if (animation == fadeInAnim) {
                numText.startAnimation(fadeOutAnim);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void startFadeIn() {
        if (numText == null) return;

        numText.startAnimation(fadeInAnim);
        fadeInAnim.setAnimationListener(animListener);
    }

    private int getRefreshDelay() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        Log.d("OnlineNumLayout", "getCurrDelayDataTime hour " + hour);
        // Converts the row's minutes to milliseconds: at 12:xx the row gives 30, so the next
        // refresh comes 1,800,000 ms later.
        return onlineNumTable[hour][2] * 1000 * 60;
    }

    /**
     * 刷新开户人数显示
     */
    private void refreshOnlineNum() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int baseNum = onlineNumTable[hour][1];
        int minuteRate = onlineNumTable[hour][2];
        int delayMinute = onlineNumTable[hour][3];
        // Integer division counts the intervals completed this hour. At 09:23 the row is {9, 185,
        // 5, 5}, so times = 23 / 5 = 4 and the count is 185 + 5 * 4 = 205. A negative step makes
        // the count fall within the hour: 22:17 gives 137 + (-4) * 3 = 125.
        int times = minute / minuteRate;
        int onlineKhNum = baseNum + delayMinute * times;
        Log.d("OnlineNumLayout", "hour " + hour + " minute " + minute
                + " baseNum " + baseNum + " rate " + minuteRate + " step " + delayMinute + " times " + times +
                " onlineKhNum " + onlineKhNum);

        if (null != numText) {
            numText.setText(getContext().getString(R.string.kaihu_online_num_kh, onlineKhNum));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d("OnlineNumLayout", "onFinishInflate");
    }
}
