/*
 * List adapter with name search over Qs entries. Each row shows name, logo, rating, score,
 * business tags and activity icons. The open button and the row itself each use one shared
 * listener, which reads the row's Qs back from the view tag. getFilter returns a lazily created
 * QsNameFilter that matches against KaihuManager's full list rather than the current items. Its
 * publishResults swaps the shown list through replaceItems and tells the optional
 * FilterResultListener whether anything matched.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.view.MultImageView;
import com.evtanix.plat.kaihu.view.MyRatingBar;
import com.evtanix.plat.kaihu.view.divider.DividerListView;

import java.util.ArrayList;
import java.util.List;

public class QsFilterAdapter extends BaseListAdapter<Qs, QsFilterAdapter.QsItemViewHolder> implements Filterable {

    /**
     * Called after each filter pass; hasResults is false when the match count is zero.
     */
    public interface FilterResultListener {
        public void onFilterResult(boolean hasResults);
    }

    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private QsNameFilter nameFilter;
    /**
     * Package-visible so the two click listeners can reach the activity.
     */
    BaseActivity activity;
    private FilterResultListener resultListener;
    private int highlightColor;
    private KaihuManager manager;
    private int starSize;

    /**
     * Every holder shares these single instances; they still act per row because each reads the Qs
     * from the clicked view's tag.
     */
    View.OnClickListener openAccountListener = new OpenAccountClickListener(this);
    View.OnClickListener qsClickListener = new QsDetailClickListener(this);

    /**
     * dividerListView must be non-null. starSize is read here because each holder sizes its stars
     * with it, as large as the broker detail page's and the comment rows' stars.
     */
    public QsFilterAdapter(BaseActivity activity, List<Qs> items, DividerListView dividerListView) {
        super(activity.getContext(), items);

        // The given items are copied into a new list, so later changes to the caller's list do not
        // show here; a null or empty list gives an empty adapter.
        this.items = new ArrayList<Qs>();
        if(items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        this.activity = activity;
        this.manager = KaihuManager.getInstance();
        this.highlightColor = context.getResources().getColor(R.color.qs_name_filter_highlight_color);
        this.starSize = activity.getResources().getDimensionPixelSize(R.dimen.dimen_32_dip);
        dividerListView.applyDividerResources(context);
    }

    @Override
    public void bindViewHolder(QsItemViewHolder holder, int position, Qs qsInfo) {
        // A null entry skips all binding, so the row's views keep their previous contents.
        if(qsInfo != null) {
            holder.nameView.setTextColor(highlightColor);
            holder.nameView.setText(qsInfo.getName());
            // The logo loads by its URL tag, with default_qs_logo shown if loading fails.
            final ImageLoader.ImageRequest2 request = ImageLoader.withActivity(activity);
            request.setTag(qsInfo.getQsLogoUrl());
            request.setErrorRes(R.drawable.default_qs_logo);
            request.into(holder.logoView);

            holder.ratingBar.setRating(qsInfo.getQsScore());
            holder.scoreView.setText(activity.getString(R.string.kh_item_qs_score,qsInfo.getQsScore()));
            // 券商支持的业务类型
            holder.tagsView.setText(qsInfo.getQsShowTabs());

            // Both click targets get this row's Qs on every bind, so a recycled row points at its
            // current entry.
            holder.openButton.setTag(qsInfo);

            List<String> iconUrls = qsInfo.getActiLogoList();
            holder.activityTags.setImages(iconUrls);

            holder.itemView.setTag(qsInfo);


        }
    }

    @Override
    public QsItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.qs_filter_item, parent, false);
        QsItemViewHolder qsItemViewHolder = new QsItemViewHolder(itemView);
        return qsItemViewHolder;
    }

    /**
     * Copies newItems into a fresh list and redraws; null or empty input leaves zero rows.
     */
    public void replaceItems(List<Qs> newItems) {
        this.items = new ArrayList<Qs>();
        if(newItems != null && !newItems.isEmpty()) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if(nameFilter == null) {
            nameFilter = new QsNameFilter();
        }
        return nameFilter;
    }

    public void setResultListener(FilterResultListener resultListener) {
        this.resultListener = resultListener;
    }

    class QsItemViewHolder extends BaseViewHolder {

        TextView nameView;
        TextView scoreView;
        ImageView logoView;
        MyRatingBar ratingBar;
        TextView tagsView;
        TextView openButton;
        MultImageView activityTags;

        public QsItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.qs_name);
            scoreView = (TextView) itemView.findViewById(R.id.qs_score);
            logoView = (ImageView) itemView.findViewById(R.id.logo);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.ratingBar);
            // starSize comes from the outer adapter, which set it in the constructor before any
            // holder is created.
            ratingBar.setStarSize(starSize);
            tagsView = (TextView) itemView.findViewById(R.id.tags);
            openButton = (TextView) itemView.findViewById(R.id.open_btn);
            activityTags = (MultImageView) itemView.findViewById(R.id.activityTags);

            openButton.setOnClickListener(openAccountListener);

            itemView.setOnClickListener(qsClickListener);
        }
    }

    private class QsNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence text) {
            // Android's Filter runs this off the UI thread. It starts from a copy of
            // manager.getAllQs(), so each query searches every entry, not only the last result.
            // Null or empty text returns the whole list.
            FilterResults results = new FilterResults();
            final List<Qs> data = new ArrayList<Qs>();

            List<Qs> items = manager.getAllQs();
            if(items != null) {
                data.addAll(items);
            }
            if(text == null || text.length() == 0) {
                results.count = data.size();
                results.values = data;
            } else {
                List<Qs> filterItems = new ArrayList<Qs>();
                // Example: query "Ab" becomes "ab". An entry named "XAbc" is kept because "xabc"
                // contains "ab", and an entry whose pinyin is "abcd" is kept because it starts
                // with "ab".
                String filterText = text.toString().toLowerCase();
                int size = data.size();
                for (int i = 0; i < size; ++i) {
                    final Qs qsInfo = data.get(i);
                    final String name = qsInfo.getName().toLowerCase();
                    final String qsPinyin = qsInfo.getQsPinyin();
                    if(name.contains(filterText) || qsPinyin.startsWith(filterText)) {
                        filterItems.add(qsInfo);
                    }
                }
                results.values = filterItems;
                results.count = filterItems.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Runs on the UI thread. The cast holds because performFiltering stores a List<Qs> in
            // values on both of its paths.
            replaceItems((List<Qs>) results.values);
            if(resultListener != null) {
                resultListener.onFilterResult(results.count > 0);
            }
        }
    }
}
