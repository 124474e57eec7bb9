package com.evtanix.plat.kaihu.sdk.util;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns a pager's pages by itself: between start() and stop() it moves to the next page every
 * interval milliseconds (on a LoopViewPager the last page is followed by the first). A pager with
 * fewer than two pages is left alone.
 */
public class ViewPagerCarousel {

    private final ViewPager pager;
    private final int interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public ViewPagerCarousel(ViewPager pager, int interval) {
        this.pager = pager;
        this.interval = interval;
    }

    public void start() {
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    public void stop() {
        handler.removeCallbacks(next);
    }
}
