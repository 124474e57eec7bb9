/*
 * Binds Recommend items to rows holding a title and an image. Rows are inflated from
 * item_recommend_list through BaseHolderAdapter, and each image loads with a banner placeholder.
 */
package com.evtanix.plat.kaihu.sdk.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.manager.ImageLoader;
import com.evtanix.plat.kaihu.sdk.model.Recommend;

import java.util.List;

public class RecommendAdapter extends BaseHolderAdapter<Recommend, RecommendAdapter.RecommendHolder> {

    public RecommendAdapter(Context context, List<Recommend> items) {
        super(context, items);
    }

    @Override
    public void bindViewHolder(RecommendHolder viewHolder, int position, Recommend item) {
        viewHolder.titleView.setText(item.getTitle());
        // The context given to the constructor must be an Activity, since it is cast here for the
        // image loader.
        ImageLoader.options((Activity) context).url(item.getImgUrl()).placeholder(R.drawable.banner_placeholder).into(viewHolder.imageView);
    }

    @Override
    public RecommendHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recommend_list, parent, false);
        return new RecommendHolder(view);
    }

    /**
     * A static nested class, so it keeps no reference to the adapter; its constructor is
     * package-private.
     */
    public static class RecommendHolder extends ViewHolderBase {
        ImageView imageView;
        TextView titleView;

        RecommendHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_recommend_img);
            titleView = (TextView) itemView.findViewById(R.id.item_recommend_title);
        }
    }
}
