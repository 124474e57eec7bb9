/*
 * Lays out every adapter item as a direct child of a LinearLayout, with no scrolling and no
 * recycling beyond reusing the child at the same position. setAdapter registers a data observer
 * whose change and invalidation callbacks both rebuild the children. A click on a child is mapped
 * back to its adapter item by the child's index.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.database.DataSetObserver;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class ExpandListView2 extends LinearLayout implements View.OnClickListener {

    private ListAdapter adapter;
    private OnItemClickListener listener;

    public ExpandListView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandListView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshChildren();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            refreshChildren();
        }
    };

    /**
     * Child i is offered to the adapter as convertView. The old child is replaced, and the click
     * listener attached, only when a different view comes back, so a reused child keeps the
     * listener it got when it was added. Extra trailing children are then removed at index count,
     * e.g. 5 children and 3 items removes index 3 twice.
     */
    private void refreshChildren() {
        int count = adapter.getCount();
        int exisCount = getChildCount();
        for (int i = 0; i < count; i++) {
            View convertView = getChildAt(i);
            View view = adapter.getView(i, convertView, this);
            if (view != convertView) {
                view.setOnClickListener(this);
                if (convertView != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
        }
        if (exisCount > count) {
            for (int i = count; i < exisCount; i++) {
                removeViewAt(count);
            }
        }
    }

    public void setAdapter(ListAdapter adapter) {
        // Detaching from the old adapter stops its data changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        refreshChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int index = indexOfChild(v);
            Object item = adapter.getItem(index);
            listener.onItemClick(item, v, index);
        }
    }

    public interface OnItemClickListener {

        /**
         * 点击某个索引项事件回调
         *
         * @param item
         * @param view
         * @param index 当前item的索引
         */
        void onItemClick(Object item, View view, int index);
    }
}
