/*
 * Lays out a non-scrolling vertical stack: header views, then one view per adapter item, then
 * footer views. Views are not recycled beyond reusing the view already at a position. Callers
 * cannot add or remove children or set click listeners directly. The child list is managed only
 * through addHeaderView, addFooterView and setAdapter, which use the in-layout add and remove
 * calls. Every adapter change goes through DataObserver, which detaches headers and footers, trims
 * or grows the item array, and has attachChildViews rebuild the order. Divider and selector
 * drawables come from the platform's ListView and AbsListView styleable attributes, which are
 * found by reflection.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.view.divider.DividerLinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 纵向排列子视图的布局，分割线与选择器取自 ListView 的样式属性
 */
public class ExpandListView extends DividerLinearLayout {

    /**
     * True only while onLayout runs. requestLayout checks it so that calls arriving during the
     * pass, including ones passed up from children, are dropped.
     */
    private boolean inLayout;

    private ArrayList<View> headerViews = new ArrayList<View>();
    private ArrayList<View> footerViews = new ArrayList<View>();

    private Drawable selector = null;

    ListAdapter adapter;
    private DataObserver dataObserver;
    /**
     * Index i holds the view last used for adapter position i, or null if that position has not
     * been built yet. Its length tracks the adapter count after each change.
     */
    private View[] itemViews = new View[0];
    OnItemClickListener itemClickListener;

    public ExpandListView(Context context) {
        this(context, null);
    }

    @Override
    public void addView(View child) {
        // The add and remove overrides below all throw so that child indices always match the
        // header, item, footer order.
        throw new UnsupportedOperationException("addView(View) is not supported in ExpandListView");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        super.onLayout(changed, l, t, r, b);
        inLayout = false;
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in ExpandListView");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("removeView(View) is not supported in ExpandListView");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in ExpandListView");
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        throw new RuntimeException(
                "Don't call setOnClickListener for an ExpandListView. "
                        + "You probably want setOnItemClickListener instead");
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        throw new RuntimeException(
                "Don't call setOnLongClickListener for an ExpandListView. ");
    }

    public ExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in ExpandListView");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in ExpandListView");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in ExpandListView");
    }

    /**
     * Looks up the internal styleable ids once, when the class loads. If any lookup fails, the
     * later fields keep null or 0, and the constructor skips each attribute group whose array is
     * null.
     */
    private static class StyleableIds {
        int[] listViewAttrs;
        int dividerAttr;
        int dividerHeightAttr;
        int[] absListViewAttrs;
        int listSelectorAttr;

        StyleableIds() {
            try {
                Class<?> c = Class.forName("com.android.internal.R$styleable");
                Field field = c.getDeclaredField("ListView");
                field.setAccessible(true);
                listViewAttrs = (int[]) field.get(null);
                field = c.getDeclaredField("ListView_divider");
                field.setAccessible(true);
                dividerAttr = field.getInt(null);
                field = c.getDeclaredField("ListView_dividerHeight");
                field.setAccessible(true);
                dividerHeightAttr = field.getInt(null);
                field = c.getDeclaredField("AbsListView");
                field.setAccessible(true);
                absListViewAttrs = (int[]) field.get(null);
                field = c.getDeclaredField("AbsListView_listSelector");
                field.setAccessible(true);
                listSelectorAttr = field.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final StyleableIds styleables = new StyleableIds();

    public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a;
        // The selector is read from AbsListView attributes, and the divider and its height from
        // ListView attributes, all against the same AttributeSet.
        if (styleables.absListViewAttrs != null) {
            a = context.obtainStyledAttributes(attrs, styleables.absListViewAttrs);
            selector = a.getDrawable(styleables.listSelectorAttr);
            a.recycle();
        }

        Drawable d = null;
        int dHeight = 0;
        if (styleables.listViewAttrs != null) {
            a = context.obtainStyledAttributes(attrs, styleables.listViewAttrs);
            d = a.getDrawable(styleables.dividerAttr);
            dHeight = a.getDimensionPixelSize(styleables.dividerHeightAttr, 0);
            a.recycle();
        }
        // Only a StateListDrawable is kept, because it is copied per item and needs to show
        // pressed and other states.
        if (!(selector instanceof StateListDrawable)) {
            selector = null;
        }
        setOrientation(LinearLayout.VERTICAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // The ListView divider height, 0 when absent, is passed here rather than used as the
        // divider's size.
        setDividerInset(dHeight);
        setDividerDrawable(d);
    }

    /**
     * Adds a view above the adapter items. Child order is always the headers, then the items,
     * then the footers.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        if (adapter != null) {
            dataObserver.onChanged();
        } else {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // Without an adapter the children are only headers and footers, so index headerCount -
            // 1 puts the new header after the earlier headers and before any footer. For example,
            // with two headers and one footer, the new header lands at index 2 and the footer
            // moves to 3.
            addViewInLayout(view, headerViews.size() - 1, lp, false);
            requestLayout();
        }
    }

    /**
     * Adds a view below the adapter items.
     */
    public void addFooterView(View view) {
        footerViews.add(view);
        if (adapter != null) {
            // With an adapter, the full rebuild in onChanged places the new footer last.
            dataObserver.onChanged();
        } else {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            addViewInLayout(view, getChildCount(), lp, false);
            requestLayout();
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void attachChildViews() {
        // Assumes headers and footers are not currently attached; onChanged and setAdapter remove
        // them first. Headers go back in at 0..h-1 before the items are refreshed, so the item
        // index h + position is already valid.
        for (int i = 0; i < getHeaderCount(); i++) {
            View view = headerViews.get(i);
            LayoutParams slp = (LayoutParams) view.getLayoutParams();
            if (slp == null) {
                slp = generateDefaultLayoutParams();
            }
            addViewInLayout(view, i, slp, false);
        }
        for (int i = 0; i < itemViews.length; i++) {
            refreshItemView(i);
        }
        for (int i = 0; i < getFooterCount(); i++) {
            View view = footerViews.get(i);
            LayoutParams slp = (LayoutParams) view.getLayoutParams();
            if (slp == null) {
                slp = generateDefaultLayoutParams();
            }
            // With h headers and n items, footer i goes in at h + n + i.
            addViewInLayout(view, getHeaderCount() + i + itemViews.length, slp, false);
        }
        requestLayout();
        invalidate();
    }

    private void refreshItemView(int position) {
        // The view previously used at this position is passed as convertView, so an adapter that
        // reuses it keeps the same child in place.
        View view = adapter.getView(position, itemViews[position], ExpandListView.this);

        if (view == null) {
            throw new IllegalArgumentException("The adapter of ExpandListView must be not return a view not null!");
        }

        // The adapter may return the view it was given (it stays attached) or a new one, which
        // replaces the old view at the same child index.
        if (itemViews[position] != view) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }

            // The old view is removed before the new one is added at headerCount + position, so
            // both never occupy the list at once.
            if (itemViews[position] != null) {
                removeViewInLayout(itemViews[position]);
            }
            addViewInLayout(view, headerViews.size() + position, lp, false);
            itemViews[position] = view;
        }
        // A disabled list, or a disabled item, gets no selector and keeps whatever click listener
        // it had before.
        if (isEnabled() && adapter.isEnabled(position)) {
            view.setEnabled(true);
            if (selector != null) {
                // Each item gets its own drawable from the selector's constant state, so one
                // item's pressed state does not show on another.
                view.setBackgroundDrawable(selector.getConstantState().newDrawable());
            }
            // A new listener is built on every refresh and bound to this list, the position and
            // the view.
            view.setOnClickListener(new ExpandListItemClickListener(this, position, view));
        } else {
            view.setEnabled(false);
        }
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * Position counts adapter items only, not headers. Null when there is no adapter or the
     * position is negative.
     */
    public Object getItem(int position) {
        if (adapter == null || position < 0) {
            return null;
        }
        return adapter.getItem(position);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so it can no longer trigger rebuilds of this list.
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            if (dataObserver == null) {
                this.dataObserver = new DataObserver();
            }
            // The view handed back as convertView is the one last used at that position, so only
            // one view type can work.
            if (this.adapter.getViewTypeCount() != 1) {
                throw new IllegalArgumentException("Can't have a viewTypeCount != 1 in ExpandListView");
            }
            this.adapter.registerDataSetObserver(dataObserver);

            // All slots start null, so onChanged finds no size change and every item view is
            // freshly requested from the adapter with no convertView.
            itemViews = new View[this.adapter.getCount()];
            removeAllViewsInLayout();
            dataObserver.onChanged();
        } else {
            // Without an adapter the item views go; headers and footers stay.
            itemViews = new View[0];
            removeAllViewsInLayout();
            // Re-adds the headers and footers that removeAllViewsInLayout just detached.
            attachChildViews();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Headers and footers are detached first so that the remaining children are exactly
            // the item views and a child index equals the adapter position.
            for (View view : headerViews) {
                removeViewInLayout(view);
            }
            for (View view : footerViews) {
                removeViewInLayout(view);
            }

            int totalCount = adapter.getCount();
            int needRefreshCount = itemViews.length;

            if (totalCount < needRefreshCount) {
                // Shrinking from 5 to 3 items removes children 3 and 4 and keeps item views 0 to
                // 2.
                removeViewsInLayout(totalCount, needRefreshCount - totalCount);
                itemViews = Arrays.copyOfRange(itemViews, 0, totalCount);
            } else if (totalCount > needRefreshCount) {
                View[] preViews = itemViews;
                itemViews = new View[totalCount];
                // When the list grows, existing views are kept for reuse and the new slots stay
                // null until attachChildViews fills them.
                System.arraycopy(preViews, 0, itemViews, 0, needRefreshCount);
            }
            attachChildViews();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ExpandListView parent, View view, int position, long id);
    }
}
