/*
 * Runnable scheduled by PagerAutoScroller that moves its ViewPager one page forward, wrapping to
 * the first page. It acts only when the adapter has more than one page and the pager is idle.
 */
package com.evtanix.plat.kaihu.util;

class PagerAutoScrollTask implements Runnable {
    final PagerAutoScroller scroller;
    PagerAutoScrollTask(PagerAutoScroller pbs) {
        scroller = pbs;
    }
    @Override
    public void run() {
        if (scroller.viewPager != null && scroller.viewPager.getAdapter() != null && scroller.viewPager.getAdapter().getCount() > 1 && scroller.isScrollIdle(scroller.viewPager)) {
            // For example, on page 4 of 5 the next item is (4+1)%5 = 0.
            final int nextItem = (scroller.viewPager.getCurrentItem() + 1)
                    % scroller.viewPager.getAdapter().getCount();
            scroller.viewPager.setCurrentItem(nextItem, true);
        }
    };
}
