/*
 * Keeps the caller's adapter and listeners to itself and gives the base ViewPager only a
 * LoopAdapter and one internal listener. That listener passes every inner position through toReal
 * before fanning out to the stored listeners, and on idle makes the silent jump off an end copy.
 * The DataSetObserver relays changes of the caller's adapter to the wrapper so the base pager
 * recounts its pages.
 */
package com.evtanix.plat.kaihu.sdk.view.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose pages loop: past the last page comes the first again, before the first the
 * last. With two or more pages the adapter is wrapped with one extra page at each end (a copy of
 * the last page first, of the first page last); when a scroll settles on an extra page the pager
 * moves without animation to the real page it copies. getAdapter, getCurrentItem, setCurrentItem
 * and the page-change listeners all see real positions (0 .. count - 1); setCurrentItem(count)
 * scrolls forward onto the first page.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter adapter;
    /**
     * Listeners are held here rather than in the base class, which only sees the forwarding
     * listener from init; each dispatch iterates a copy, so a listener may remove itself while it
     * is being called.
     */
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /**
     * Last real position passed to onPageSelected, reset to -1 by setAdapter so the first
     * selection always goes through; it swallows the repeat selection caused by the silent jump
     * from an end copy to the page it copies.
     */
    private int lastSelected = -1;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // super.getAdapter() is the LoopAdapter, because getAdapter is overridden to return
            // the caller's one; notifying the wrapper makes the base pager re-read getCount, which
            // adds two pages once the real count passes 1.
            PagerAdapter wrapped = LoopViewPager.super.getAdapter();
            if (wrapped != null) {
                wrapped.notifyDataSetChanged();
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered through super because the overridden addOnPageChangeListener would only store
        // it in the list.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = toReal(position);
                if (real != lastSelected) {
                    lastSelected = real;
                    for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                        l.onPageSelected(real);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int count = realCount();
                // The jump waits for rest so an animation onto a copy finishes first; with 3 pages
                // the inner positions are 0..4, settling at 4 (copy of page 0) jumps to 1 and
                // settling at 0 (copy of page 2) jumps to 3.
                if (state == SCROLL_STATE_IDLE && count > 1) {
                    int inner = LoopViewPager.super.getCurrentItem();
                    if (inner == 0) {
                        LoopViewPager.super.setCurrentItem(count, false);
                    } else if (inner == count + 1) {
                        LoopViewPager.super.setCurrentItem(1, false);
                    }
                }
                // Listeners hear the state after any jump; a selection fired by the jump itself
                // reports the same real page and is dropped by the lastSelected check.
                for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int realCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The real page shown at a position of the wrapped adapter. */
    private int toReal(int inner) {
        int count = realCount();
        // With 0 or 1 pages no copies exist, so inner and real positions coincide.
        if (count <= 1) {
            return inner;
        }
        // With 3 real pages inner 0 gives (0 - 1 + 3) % 3 = 2, inner 1 gives 0 and inner 4 gives
        // 1; adding count keeps the operand non-negative for inner 0.
        return (inner - 1 + count) % count;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        lastSelected = -1;
        // A new wrapper for each adapter; the base pager never holds the caller's adapter
        // directly.
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        if (realCount() > 1) {
            // Starts on inner 1, the real first page, so a swipe backwards is possible at once.
            super.setCurrentItem(1, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Shifts past the leading copy; item equal to count lands on the trailing copy of page 0
        // and, once idle, jumps to inner 1, which lets a step forward from the last page animate.
        super.setCurrentItem(realCount() > 1 ? item + 1 : item, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        listeners.clear();
    }

    /** The real adapter with the two extra end pages. */
    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = realCount();
            return count > 1 ? count + 2 : count;
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            // The wrapper's methods rely on a non-null caller adapter, which holds because
            // setAdapter installs a LoopAdapter only when one is given.
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A copy maps to the same real position as its page, so the caller's adapter may be
            // asked to instantiate one position twice.
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }
    }
}
