/*
 * Holds the shared ListView adapter logic: the item list, count and item lookups, and row reuse
 * through a holder kept as a tag on each row. Subclasses supply createViewHolder and
 * bindViewHolder, and getView calls the first only for new rows and the second for every row
 * shown. Each list change calls notifyDataSetChanged so the list redraws.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtanix.plat.kaihu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项适配器基类
 * <p/>
 */
public abstract class BaseListAdapter<T, VH extends ViewHolder> extends BaseAdapter {

    protected Context context;
    /**
     * May be null; getCount then reports zero, and add or addItems create an empty list on first
     * use.
     */
    protected List<T> items;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void add(T data) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.add(data);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        // Stores the given list itself without copying it.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page of items.
     */
    public void addItems(List<T> more) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null when there is no list or the position is at or past its end.
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View itemView = null;
        // A new row gets its holder from createViewHolder, whose ViewHolder constructor tags the
        // row with it; a recycled row hands back the holder stored in that tag.
        if (convertView == null) {
            holder = createViewHolder(parent, getItemViewType(position));
            itemView = holder.itemView;
        } else {
            itemView = convertView;
            Object tag = convertView.getTag(R.id.kaihu_listview_view_holder);
            if (tag instanceof ViewHolder) {
                holder = (ViewHolder) tag;
            }
        }
        // A recycled row without a holder tag cannot be bound, so this fails with an exception
        // instead of binding nothing.
        if (holder == null) {
            throw new IllegalArgumentException("getViewForPositionAndType returned a view which does not have a VH");
        }

        bindViewHolder((VH) holder, position, getItem(position));
        return itemView;
    }

    public abstract ViewHolder createViewHolder(ViewGroup parent, int viewType);

    public abstract void bindViewHolder(VH holder, int position, T modelData);
}
