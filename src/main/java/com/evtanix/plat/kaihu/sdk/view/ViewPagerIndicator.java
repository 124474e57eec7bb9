/*
 * Shows one dot per ViewPager page and highlights the selected one. setViewPager rebuilds the dots
 * and attaches pageChangeListener, which swaps backgrounds between the old and new page, so child
 * index must equal page index. refresh rebuilds the dots after the page count changes.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evtanix.plat.kaihu.sdk.R;

public class ViewPagerIndicator extends LinearLayout {

	private int selectedRes = R.drawable.hx_kh_icon_round;
	private int unselectedRes = R.drawable.hx_kh_bg_round;
	/**
	 * These values apply with the one-argument constructor; the attribute constructor replaces
	 * both with 8 when the attributes are unset.
	 */
	float dotSize = 15, dotSpacing = 0;

	private int currentPage = 0;
	private ViewPager viewPager;

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			getChildAt(currentPage).setBackgroundResource(unselectedRes);
			getChildAt(position).setBackgroundResource(selectedRes);
			currentPage = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public ViewPagerIndicator(Context context) {
		super(context);
	}

	public ViewPagerIndicator(final Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
		dotSize = array.getDimension(R.styleable.ViewPagerIndicator_kaihu_dot_size, 8);
		dotSpacing = array.getDimension(R.styleable.ViewPagerIndicator_kaihu_horizontal_margin, 8);
		selectedRes = array.getResourceId(R.styleable.ViewPagerIndicator_kaihu_selected_res, selectedRes);
		unselectedRes = array.getResourceId(R.styleable.ViewPagerIndicator_kaihu_unselected_res, unselectedRes);
		array.recycle();
	}

	/**
	 * Each dot gets half the spacing on both sides, so neighbours end up dotSpacing apart: 8 gives
	 * 4 px on each side.
	 */
	private void addDots(int num) {
		for (int i = 0; i < num; i++) {
			View v = new View(getContext());
			// New dots always start with unselectedRes. Only the selected one is
			// switched to selectedRes.
			v.setBackgroundResource(unselectedRes);
			LinearLayout.LayoutParams lp = new LayoutParams((int) dotSize, (int) dotSize);
			lp.setMargins((int) (dotSpacing / 2), 0, (int) (dotSpacing / 2), 0);
			v.setLayoutParams(lp);
			addView(v);
		}
	}

	public void refresh() {
		setViewPager(viewPager);
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from a different previous pager so that pager stops driving these dots.
		if (viewPager != null && viewPager != pager) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		this.viewPager = pager;
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		// With one page or none, this returns before the dots are rebuilt or the listener is
		// attached.
		if (pager.getAdapter().getCount() <= 1) {
			return;
		}
		removeAllViews();
		// currentPage is set before the dots exist because onPageSelected later clears this
		// index's highlight.
		currentPage = pager.getCurrentItem();
		addDots(pager.getAdapter().getCount());
		getChildAt(currentPage).setBackgroundResource(selectedRes);
		// The single listener is attached to the pager at most once.
		pager.removeOnPageChangeListener(pageChangeListener);
		pager.addOnPageChangeListener(pageChangeListener);
	}
}
