/*
 * Stacks a list adapter's item views vertically inside a divider-aware linear layout, without
 * scrolling, so each adapter position has its own child view. Header views come first, then one
 * view per position, then footer views. itemViews holds the current view for each position and is
 * passed back to the adapter as its convertView. setAdapter clears the children and runs the data
 * observer, which resizes itemViews to the adapter count and reattaches everything through
 * attachChildViews. Divider and selector styling come from the framework's list attributes, looked
 * up once by reflection.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.sdk.util.ViewClickBinder;
import com.evtanix.plat.kaihu.view.divider.DividerLinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class ExpandListView extends DividerLinearLayout {
    // Attribute ids of the framework's ListView / AbsListView styleables, read via reflection
    private static final StyleableIds STYLE_IDS = new StyleableIds();
    private ListAdapter adapter;
    private DataObserver dataObserver;
    /**
     * Indexed by adapter position; a null slot means that position has no view yet, so the adapter
     * gets a null convertView and must create one.
     */
    private View[] itemViews;
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * True only while super.onLayout runs, so requestLayout calls made by children during layout
     * are dropped instead of scheduling another pass.
     */
    private boolean inLayoutPass;
    /**
     * Kept only if it is a StateListDrawable, since it is used as a pressed or focused background
     * for enabled items.
     */
    private Drawable selector = null;


    public ExpandListView(Context context) {
        this(context, null);
    }

    public ExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * If the reflected styleables are unavailable, the selector, divider drawable and divider
     * height stay at null and zero, and the layout shows no styled dividers.
     */
    public ExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta;
        if (STYLE_IDS.absListViewStyleable != null) {
            ta = context.obtainStyledAttributes(attrs, STYLE_IDS.absListViewStyleable);
            selector = ta.getDrawable(STYLE_IDS.listSelectorAttr);
            ta.recycle();
        }

        Drawable drawable = null;
        int dividerHeight = 0;
        if (STYLE_IDS.listViewStyleable != null) {
            ta = context.obtainStyledAttributes(attrs, STYLE_IDS.listViewStyleable);
            drawable = ta.getDrawable(STYLE_IDS.dividerAttr);
            dividerHeight = ta.getDimensionPixelSize(STYLE_IDS.dividerHeightAttr, 0);
            ta.recycle();
        }

        // Any other drawable type, such as a plain color, is discarded, so items keep their own
        // backgrounds.
        if (!(selector instanceof StateListDrawable)) {
            selector = null;
        }

        // 垂直
        this.setOrientation(VERTICAL);
        // 間にdrawableを入れる
        this.setShowDividers(SHOW_DIVIDER_MIDDLE);
        // 間の高さ
        setDividerInset(dividerHeight);
        // 間の描写
        setDividerDrawable(drawable);
    }


    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("addView(View) is not supported in ExpandListView");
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
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported " +
                "in ExpandListView");
    }

    /**
     * Child order is fixed as headers, then items, then footers; item views go in at index
     * headerCount plus position inside refreshItemView.
     */
    private void attachChildViews() {
        for (int i = 0; i < getHeaderCount(); i++) {
            View view = headerViews.get(i);
            LayoutParams slp = (LayoutParams) view.getLayoutParams();
            if (slp == null) {
                slp = generateDefaultLayoutParams();
            }
            // addViewInLayout with false skips an immediate layout request; the single
            // requestLayout and invalidate at the end cover all the added views.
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
            // Footers go after all items, for example 2 headers and 3 items put the first footer
            // at index 5.
            addViewInLayout(view, getHeaderCount() + i + itemViews.length, slp, false);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Reuses the previous view for this position as the convertView; a different returned view
     * replaces the old child at the same index.
     */
    private void refreshItemView(final int position) {
        View view = adapter.getView(position, itemViews[position], ExpandListView.this);

        if (view == null) {
            throw new IllegalArgumentException("The adapter of ExpandListView must be not return a view not null!");
        }

        // When the adapter returns the same view, it is still attached and needs no re-adding,
        // only the enabled and click state below.
        if (itemViews[position] != view) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }

            if (itemViews[position] != null) {
                removeViewInLayout(itemViews[position]);
            }
            addViewInLayout(view, headerViews.size() + position, lp, false);
            itemViews[position] = view;
        }
        if (isEnabled() && adapter.isEnabled(position)) {
            view.setEnabled(true);
            if (selector != null) {
                // Each item gets its own mutated copy from the constant state, so one item's
                // pressed state does not show on the others.
                view.setBackgroundDrawable(selector.getConstantState().newDrawable().mutate());
            }
            // The position is captured, but the enabled checks are repeated at click time because
            // the adapter or this view may have changed since binding.
            ViewClickBinder.bindClick(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null && isEnabled() && adapter.isEnabled(position)) {
                        onItemClickListener.onItemClick(ExpandListView.this, view, position, adapter.getItemId(position));
                    }
                }
            });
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


    public Object getItem(int position) {
        if (adapter == null || position < 0) {
            return null;
        }
        return adapter.getItem(position);
    }

    /**
     * The observer is moved from the old adapter to the new one, so only the current adapter's
     * changes rebuild the children.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            if (dataObserver == null) {
                this.dataObserver = new DataObserver();
            }

            // Exactly one view type is required, because each position feeds its own previous view
            // back to getView as the convertView, which is valid only if all rows share one type.
            if (this.adapter.getViewTypeCount() != 1) {
                throw new IllegalArgumentException("Can't have a viewTypeCount != 1 in ExpandListView");
            }
            this.adapter.registerDataSetObserver(dataObserver);

            // A fresh array makes every position start with no view, so all item views are created
            // anew by the onChanged call below.
            itemViews = new View[this.adapter.getCount()];
            removeAllViewsInLayout();
            dataObserver.onChanged();
        } else {
            // Without an adapter the item views go; headers and footers stay.
            itemViews = new View[0];
            removeAllViewsInLayout();
            attachChildViews();
        }
    }


    /**
     * Headers and footers are detached first so that child indices from 0 line up with item
     * positions during the trimming below.
     */
    private class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            for (View view : headerViews) {
                removeViewInLayout(view);
            }
            for (View view : footerViews) {
                removeViewInLayout(view);
            }

            int totalCount = adapter.getCount();
            int needRefreshCount = itemViews.length;

            // For example, a count that drops from 5 to 3 removes the children at indices 3 and 4
            // and keeps the first 3 views.
            if (totalCount < needRefreshCount) {
                removeViewsInLayout(totalCount, needRefreshCount - totalCount);
                itemViews = Arrays.copyOfRange(itemViews, 0, totalCount);
            } else if (totalCount > needRefreshCount) {
                View[] preViews = itemViews;
                itemViews = new View[totalCount];
                System.arraycopy(preViews, 0, itemViews, 0, needRefreshCount);
            }

            // Headers, any new item views and footers are re-added in order, and every position is
            // passed through getView again.
            attachChildViews();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayoutPass = true;
        super.onLayout(changed, left, top, right, bottom);
        inLayoutPass = false;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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
        // Child changes during a layout pass would otherwise ask for another layout while this one
        // is still running.
        if (!inLayoutPass) {
            super.requestLayout();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Clicks are bound to each item view instead, so a click listener on the container itself
        // is refused.
        throw new RuntimeException("Don't call setOnClickListener for an ExpandListView. " +
                "You probably want setOnItemClickListener instead");
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        throw new RuntimeException("Don't call setOnLongClickListener for an ExpandListView. ");
    }


    public interface OnItemClickListener {
        void onItemClick(ExpandListView parent, View view, int position, long id);
    }

    /**
     * These fields are read from the framework's internal styleable class by reflection; if any
     * lookup fails, the rest are skipped and keep their null or zero defaults.
     */
    private static class StyleableIds {
        int[] listViewStyleable;
        int dividerAttr;
        int dividerHeightAttr;

        int[] absListViewStyleable;
        int listSelectorAttr;

        StyleableIds() {
            try {
                Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
                Field field = styleableClass.getDeclaredField("ListView");
                field.setAccessible(true);
                listViewStyleable = (int[]) field.get(null);
                field = styleableClass.getDeclaredField("ListView_divider");
                field.setAccessible(true);
                dividerAttr = field.getInt(null);
                field = styleableClass.getDeclaredField("ListView_dividerHeight");
                field.setAccessible(true);
                dividerHeightAttr = field.getInt(null);

                field = styleableClass.getDeclaredField("AbsListView");
                field.setAccessible(true);
                absListViewStyleable = (int[]) field.get(null);
                field = styleableClass.getDeclaredField("AbsListView_listSelector");
                field.setAccessible(true);
                listSelectorAttr = field.getInt(null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
