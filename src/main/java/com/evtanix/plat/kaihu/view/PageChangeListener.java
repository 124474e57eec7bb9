/*
 * Keeps a ViewPagerIndicator's dots in step with its pager. When a page is selected, it resets the
 * old child to the unselected drawable, highlights the new one and records the position. Scroll
 * callbacks are ignored.
 */
package com.evtanix.plat.kaihu.view;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    
    final ViewPagerIndicator indicator;
    
    PageChangeListener(ViewPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        // Needs one indicator child per page; otherwise getChildAt returns null here.
        indicator.getChildAt(indicator.currentPosition).setBackgroundResource(indicator.unselectedDrawable);
        indicator.getChildAt(position).setBackgroundResource(indicator.selectedDrawable);
        // Must be updated last so the next selection clears the right child.
        indicator.currentPosition = position;
    }
    
}
