/*
 * Drives automatic paging of a ViewPager: a ResponseRouter built with the period runs a
 * PagerAutoScrollTask, which reads the pager field and isScrollIdle from this object. The scroll
 * state comes by reflection from ViewPager's private mScrollState field.
 */
package com.evtanix.plat.kaihu.util;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class PagerAutoScroller {
	private ResponseRouter timer;
	private Runnable scrollTask;
	ViewPager viewPager;
	private Field scrollStateField;
	private int period;

	public PagerAutoScroller(@NonNull ViewPager pager, int period) {
		// A period of zero passes this check; only negative values are rejected.
		if (period < 0) {
			throw new IllegalArgumentException("period must be positive");
		}
		viewPager = pager;
		this.period = period;
		try {
			scrollStateField = ViewPager.class.getDeclaredField("mScrollState");
			scrollStateField.setAccessible(true);
		} catch(Exception e) {
		    e.printStackTrace();
        }
		timer = new ResponseRouter(period);
	}

	public void stop() {
		timer.stop();
	}

    public void start() {
        // The first start creates and schedules the task; later starts call resume on the timer,
        // so stop then start continues with the same task.
        if(scrollTask == null) {
            scrollTask = new PagerAutoScrollTask(this);
            timer.schedule(scrollTask);
        } else {
            timer.resume();
        }
    }

	final boolean isScrollIdle(ViewPager pager) {
		try {
            // If the field lookup failed in the constructor the field is null, this throws, and
            // the method returns false, so the pager never advances.
            final int state = (Integer) scrollStateField.get(pager);
            return state == ViewPager.SCROLL_STATE_IDLE;
        } catch(Exception e) {
		    e.printStackTrace();
            return false;
        }
	}

}
