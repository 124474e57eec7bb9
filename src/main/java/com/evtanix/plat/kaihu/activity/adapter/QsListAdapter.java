/*
 * Adapter for a Qs list that appends one extra trailing row whenever the list is non-empty.
 * Positions below items.size() show a Qs name and logo. The extra last row shows an upgrade text,
 * chosen by whether the plugin is enabled, with an arrow image, and getItem returns null for it.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.model.Qs;

import java.util.List;

public class QsListAdapter extends BaseListAdapter<Qs, QsListAdapter.QsViewHolder> {

    public QsListAdapter(Context context, List<Qs> items) {
        super(context, items);
    }

    /**
     * Example: 3 items give a count of 4, with position 3 as the extra row; an empty list gives 0,
     * so no lone extra row appears.
     */
    public int getCount() {
        int count = super.getCount();
        if(count == 0) {
            return 0;
        } else {
            return count + 1;
        }
    }

    public Qs getItem(int position) {
        // position <= size - 1 is the same as position < size; the extra row falls through to
        // null.
        if(position <= items.size() - 1) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void bindViewHolder(QsViewHolder holder, int position, Qs item) {
        if(position <= items.size() - 1) {
            holder.nameView.setText(item.getName());
            // context must be an Activity or this cast fails; the footer branches below make the
            // same cast.
            final ImageLoader.ImageRequest2 request = ImageLoader.withActivity((Activity) context);
            request.setTag(item.getQsLogoUrl());
            request.setErrorRes(R.drawable.default_qs_logo);
            request.into(holder.logoView);
        } else {
            // Both branches load the arrow drawable and differ only in the text shown.
            if(PluginUtils.isPluginEnabled(context)) {
                holder.nameView.setText(context.getString(R.string.kh_plugin_upgrade));
                final ImageLoader.ImageRequest2 request = ImageLoader.withActivity((Activity) context);
                // The tag here is an Integer resource id rather than a URL, and no error drawable
                // is set.
                request.setTag(Integer.valueOf(R.drawable.arrow));
                request.into(holder.logoView);
            } else {
                holder.nameView.setText(context.getString(R.string.kh_plugin_upgrade_tips));
                final ImageLoader.ImageRequest2 request = ImageLoader.withActivity((Activity) context);
                request.setTag(Integer.valueOf(R.drawable.arrow));
                request.into(holder.logoView);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public QsViewHolder createViewHolder(ViewGroup parent, int viewType) {
        QsViewHolder holder;
        holder = new QsViewHolder(inflater.inflate(R.layout.qs_list_item, parent, false));
        return holder;
    }

    static class QsViewHolder extends BaseViewHolder {

        ImageView logoView;
        TextView nameView;

        public QsViewHolder(View holderView) {
            super(holderView);
            logoView = (ImageView) holderView.findViewById(R.id.logo);
            nameView = (TextView) holderView.findViewById(R.id.name);
        }
    }
}
