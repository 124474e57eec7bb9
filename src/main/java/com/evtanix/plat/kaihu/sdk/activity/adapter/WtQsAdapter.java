/*
 * Lists WtQs entries with logo, name and publicity text on top of BaseListAdapter. Each holder
 * listens for taps on its own row and reads the WtQs that bindViewHolder stored in the row tag. It
 * then opens that entry's jump URL in BrowserActivity, titled with its name, and reports a click
 * event with its id and name.
 */
package com.evtanix.plat.kaihu.sdk.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.adapter.BaseListAdapter;
import com.evtanix.plat.kaihu.activity.adapter.ViewHolder;
import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.sdk.model.WtQs;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.IntentUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WtQsAdapter extends BaseListAdapter<WtQs, WtQsAdapter.WtQsHolder> {

    /**
     * One image request, built from the Activity in the constructor, is reused for every row; the
     * URL and placeholder are set again on each bind.
     */
    private final ImageLoader.ImageRequest imageLoader;

    public WtQsAdapter(Context context, List<WtQs> items) {
        super(context, items);
        // The context must be an Activity, or this cast throws.
        imageLoader = ImageLoader.with((Activity)context);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_wt_qs_list, parent, false);
        return new WtQsHolder(view);
    }

    @Override
    public void bindViewHolder(WtQsHolder holder, int position, WtQs wtQs) {
        holder.nameView.setText(wtQs.getQsName());

        imageLoader.setUrl(wtQs.getQsLogoUrl())
                .setPlaceholder(R.drawable.logo_placeholder)
                .into(holder.logoView);

        holder.publicityView.setText(wtQs.getQsPublicity());
        holder.itemView.setTag(wtQs);
    }

    class WtQsHolder extends ViewHolder implements View.OnClickListener {
        ImageView logoView;
        TextView nameView;
        TextView publicityView;

        public WtQsHolder(View itemView) {
            super(itemView);

            logoView = (ImageView) itemView.findViewById(R.id.qs_logo);
            nameView = (TextView) itemView.findViewById(R.id.qs_name);
            publicityView = (TextView) itemView.findViewById(R.id.wt_qs_publicity);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the WtQs from the most recent bind of this row, so a recycled row
            // opens its current entry.
            WtQs wtQs = (WtQs) v.getTag();

            Context context = v.getContext();
            IntentUtil.startIntent(context, BrowserActivity.createIntent(context, wtQs.getQsName(), wtQs.getQsJumpUrl()));

            Map<String, String> map = new HashMap<>();
            map.put("wt_qsId", String.valueOf(wtQs.getQsId()));
            // String.valueOf turns a null name into the text null rather than failing.
            map.put("wt_qsName", String.valueOf(wtQs.getQsName()));
            StatsReporter.trackEventWithParams(context, "g_click_zt_qs", map);
        }
    }

}
