/*
 * Adapter that shows each Recommend as a title plus an image loaded from its URL through
 * ImageLoader.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.model.Recommend;

import java.util.List;

/**
 * 功能描述：开户推荐适配器
 */
public class RecommendAdapter extends BaseListAdapter<Recommend, RecommendAdapter.RecommendViewHolder> {

    public RecommendAdapter(Context context, List<Recommend> items) {
        super(context, items);
    }

    @Override
    public void bindViewHolder(RecommendViewHolder holder, int position, Recommend item) {
        holder.titleView.setText(item.getTitle());
        // context must be an Activity for this cast; a failed image load falls back to
        // default_recommend.
        final ImageLoader.ImageRequest2 request = ImageLoader.withActivity((Activity) context);
        request.setTag(item.getImgUrl());
        request.setErrorRes(R.drawable.default_recommend);
        request.into(holder.imageView);
    }

    @Override
    public RecommendViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the parent's layout params apply but the list adds
        // the row itself.
        return new RecommendViewHolder(inflater.inflate(R.layout.layout_recommend_item, parent, false));
    }

    public static class RecommendViewHolder extends BaseViewHolder {

        ImageView imageView;
        TextView titleView;

        /**
         * Looks up both views once per inflated row, so bindViewHolder only sets content.
         */
        RecommendViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.def_recommend_icon);
            titleView = (TextView) v.findViewById(R.id.def_recommend_title);
        }
    }

}
