/*
 * Fills BaseAdapter rows through view holders. For a new row, getView creates a holder via
 * createViewHolder. For a recycled row, it recovers the holder from the R.id.view_holder tag that
 * ViewHolderBase sets on its itemView. In both cases it then passes the holder to bindViewHolder
 * with the item at that position. Subclasses supply only these two methods; counts and items come
 * from the shared items list.
 */
package com.evtanix.plat.kaihu.sdk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtanix.plat.kaihu.sdk.R;

import java.util.List;

public abstract class BaseHolderAdapter<T, ViewHolder extends ViewHolderBase> extends BaseAdapter {

	protected Context context;

	protected LayoutInflater inflater;

	protected List<T> items;

	public BaseHolderAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		// Positions at or past the end yield null rather than throwing.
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
		View retval = null;
		ViewHolderBase holder = null;

		if (convertView == null) {
			holder = createViewHolder(parent, getItemViewType(position));
			retval = holder.itemView;
		} else {
			retval = convertView;
			final Object tag = retval.getTag(R.id.view_holder);
			if (tag instanceof ViewHolderBase) {
				holder = (ViewHolderBase) tag;
			}
		}

		// A recycled view that was not built by createViewHolder has no holder tag and is rejected
		// here.
		if (holder == null) {
			throw new IllegalArgumentException("getViewForPositionAndType returned a view which does not have a VH");
		}

		ViewHolder viewHolder = (ViewHolder) holder;
		bindViewHolder(viewHolder, position, getItem(position));
		return retval;
	}

	public abstract ViewHolderBase createViewHolder(ViewGroup parent, int viewType);

	public abstract void bindViewHolder(ViewHolder viewHolder, int position, T item);
}
