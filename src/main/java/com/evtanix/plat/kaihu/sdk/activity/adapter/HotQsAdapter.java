/*
 * Shows popular Qs entries with one extra trailing "more" cell. getCount adds a slot when the list
 * is not empty, and getItem returns null for that slot. bindViewHolder binds the name and logo for
 * each real entry, or the more label and drawable for the extra slot. Images load through
 * ImageLoader with the context cast to Activity.
 */
package com.evtanix.plat.kaihu.sdk.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.activity.adapter.BaseListAdapter;
import com.evtanix.plat.kaihu.activity.adapter.BaseViewHolder;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.support.ImageLoader;

import java.util.List;

public class HotQsAdapter extends BaseListAdapter<Qs, HotQsAdapter.HotQsHolder> {

    public HotQsAdapter(Context context, List<Qs> items) {
        super(context, items);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: 4 entries give 5 slots, with position 4 as the more cell; an empty list gives
        // 0, so no lone more cell appears.
        return count == 0 ? 0 : count + 1;
    }

    @Override
    public Qs getItem(int position) {
        if (position <= items.size() - 1) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void bindViewHolder(HotQsHolder viewHolder, int position, Qs item) {
        // Positions up to items.size() - 1 are real entries; the single position after them is the
        // more cell, whose item is null.
        if (position <= items.size() - 1) {
            viewHolder.nameView.setText(item.getName());
            // The context must be an Activity, or this cast throws.
            ImageLoader.with((Activity) context).setUrl(item.getQsLogoUrl()).setPlaceholder(R.drawable.logo_placeholder).into(viewHolder.logoView);
        } else {
            //最后一个条目
            viewHolder.nameView.setText(context.getString(R.string.bottom_dialog_more));
            ImageLoader.with((Activity) context).setUrl(R.drawable.more_qs).into(viewHolder.logoView);
        }
    }

    @Override
    public HotQsHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hot_qs_list, parent, false);
        return new HotQsHolder(view);
    }

    static class HotQsHolder extends BaseViewHolder {
        ImageView logoView;
        TextView nameView;

        public HotQsHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.qs_store_logo);
            nameView = (TextView) itemView.findViewById(R.id.qs_store_name);
        }
    }

}
