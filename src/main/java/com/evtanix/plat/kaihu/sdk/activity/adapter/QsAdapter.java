/*
 * Lists Qs entries with name, logo, rating, score text, tabs, activity logos and an action button,
 * and filters them by name or pinyin. Each bound item is stored as a tag on its row and button.
 * Two listeners shared by all holders read that tag back to open the account flow or the detail
 * page and report a tracking event. The filter always starts from QsManager's full list, not the
 * rows shown. Its result goes through updateData, which replaces items with a fresh copy and
 * notifies the list and the optional FilterResultListener.
 */
package com.evtanix.plat.kaihu.sdk.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.BaseActivity;
import com.evtanix.plat.kaihu.sdk.manager.ImageLoader;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.view.MultImageView;
import com.evtanix.plat.kaihu.sdk.view.MyRatingBar;
import com.evtanix.plat.kaihu.sdk.view.divider.DividerListView;

import java.util.ArrayList;
import java.util.List;

public class QsAdapter extends BaseHolderAdapter<Qs, QsAdapter.QsHolder> implements Filterable {

    /**
     * The item comes from the view tag set in bindViewHolder, and a view without one is ignored;
     * prepareNavigation runs before openQs.
     */
    View.OnClickListener openAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Qs qs = (Qs) v.getTag();
            if (qs != null) {
                activity.prepareNavigation();
                AppUtils.openQs(activity, qs, "");
                EventTracker.trackEventSimple(activity, "g_click_kh_btn_kh");
            }
        }
    };

    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Qs qs = (Qs) v.getTag();
            if (qs != null) {
                AppUtils.openQsDetailById(activity, qs.getQsId(), "");
                EventTracker.trackEventSimple(activity, "g_click_kh_qs");
            }
        }
    };

    private BaseActivity activity;
    private QsManager qsManager;
    private int nameColor;
    private int ratingSize;

    private FilterResultListener filterListener;

    private QsFilter filter;

    public interface FilterResultListener {
        void onResult(boolean isFiltered);
    }

    public QsAdapter(BaseActivity context, List<Qs> data, DividerListView listView) {
        super(context, data);
        // super stores data as given; it is replaced here by a private copy, so later changes to
        // the caller's list do not show, and a null list becomes empty.
        items = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }
        this.activity = context;
        this.qsManager = QsManager.getInstance();
        nameColor = this.context.getResources().getColor(R.color.kh_item_qs_list_name_color);
        ratingSize = context.getResources().getDimensionPixelSize(R.dimen.qs_rate_star_width);
        listView.initDivider(this.context);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (filter == null) {
            filter = new QsFilter();
        }
        return filter;
    }

    @Override
    public void bindViewHolder(final QsHolder vh, final int position, Qs item) {

        // A null item returns without touching the row's views or tags. Otherwise the action
        // button and the row are tagged with this item further down, and those tags are what the
        // shared click listeners act on.
        if (item == null) {
            return;
        }

        //券商名字
        vh.nameView.setTextColor(nameColor);
        vh.nameView.setText(item.getName());

        //券商Logo
        ImageLoader.options(activity).url(item.getQsLogoUrl()).placeholder(R.drawable.logo_placeholder).into(vh.logoView);

        //券商评分显示
        vh.ratingBar.setRating(item.getQsScore());
        // The score is both drawn as stars and formatted into the qs_rate_desc string.
        vh.scoreView.setText(activity.getString(R.string.qs_rate_desc, item.getQsScore()));

        //显示的标签
        vh.tabsView.setText(item.getQsShowTabs());

        //开户按钮
        vh.actionButton.setTag(item);

        //活动Logo
        List<String> activityLogos = item.getActiLogoList();
        vh.activityImages.setImageUrls(activityLogos);

        //item点击
        vh.itemView.setTag(item);
    }

    @Override
    public QsHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_qs_list, parent, false);
        return new QsHolder(view);
    }

    public void setFilterListener(FilterResultListener listener) {
        this.filterListener = listener;
    }

    public void updateData(List<Qs> data) {
        // Always builds a new list, so items never shares the caller's or the filter's list
        // object; null or empty data leaves the adapter empty.
        items = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    class QsHolder extends ViewHolderBase {
        ImageView logoView;
        MyRatingBar ratingBar;
        TextView nameView;
        TextView scoreView;
        TextView tabsView;
        TextView actionButton;
        MultImageView activityImages;

        public QsHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.qs_name);
            scoreView = (TextView) itemView.findViewById(R.id.qs_rate_desc);
            logoView = (ImageView) itemView.findViewById(R.id.qs_logo);
            ratingBar = (MyRatingBar) itemView.findViewById(R.id.qs_rate_view);
            ratingBar.initStars(ratingSize);
            tabsView = (TextView) itemView.findViewById(R.id.qs_tabs);
            actionButton = (TextView) itemView.findViewById(R.id.qs_action);
            activityImages = (MultImageView) itemView.findViewById(R.id.qs_activity_images);

            // Listeners are attached once per holder; which Qs they act on changes with the tag
            // set at each bind.
            actionButton.setOnClickListener(openAccountClickListener);
            itemView.setOnClickListener(detailClickListener);
        }
    }

    private class QsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            List<Qs> newList = new ArrayList<>();
            // Works on a copy of QsManager's current list; a null list yields no entries. Filter
            // runs this method on a worker thread.
            List<Qs> oldQsList = qsManager.getQsList();
            if (oldQsList != null) {
                newList.addAll(oldQsList);
            }

            // nothing has been input, keep the full list
            if (constraint == null || constraint.length() == 0) {
                results.count = newList.size();
                results.values = newList;
                return results;
            }

            List<Qs> filteredList = new ArrayList<>();
            // Match rule: the lowercased name contains the lowercased key, or the pinyin as stored
            // starts with it. Example: key Zh becomes zh and matches a pinyin zhabc, or a name
            // containing zh in any case.
            String keyString = constraint.toString()
                    .toLowerCase();
            for (int i = 0, size = newList.size(); i < size; i++) {
                Qs q = newList.get(i);
                String qsName = q.getName().toLowerCase();
                String qsPinyin = q.getQsPinyin();

                if (qsName.contains(keyString) || qsPinyin.startsWith(keyString)) {
                    filteredList.add(q);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The listener gets true when at least one entry is in the
            // result, which includes the full list for an empty constraint when that list is
            // non-empty.
            updateData((List<Qs>) results.values);

            if (filterListener != null) {
                filterListener.onResult(results.count > 0);
            }
        }

    }

}
