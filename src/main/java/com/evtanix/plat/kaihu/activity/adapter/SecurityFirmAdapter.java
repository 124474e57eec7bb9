/*
 * Lists brokers with name, logo, score, labels and activity icons, and lets the user search them
 * by name or acronym. The adapter shows its own copy of the brokers. The filter reads the full
 * list from KaihuManager, narrows it, and publishResults replaces the shown copy through setData,
 * then tells the optional ResultListener whether anything matched. Row and button clicks read the
 * BrokerInfo that binding stored as the clicked view's tag.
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
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.ImageLoader;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.view.MultImageView;
import com.evtanix.plat.kaihu.view.MyRatingBar;
import com.evtanix.plat.kaihu.view.divider.DividerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览证券公司列表适配器
 * <p/>
 */
public class SecurityFirmAdapter extends BaseListAdapter<BrokerInfo, SecurityFirmAdapter.SecurityFirmViewHolder> implements Filterable {

    private BaseActivity activity;
    private KaihuManager kaihuManager;
    private int textColor; // 列表项文字颜色
    private SecurityFirmFilter filter;
    private ResultListener resultListener;
    private int ratingBarWidth;

    /**
     * The list view is used only to set up its divider here and is not kept.
     */
    public SecurityFirmAdapter(BaseActivity activity, List<BrokerInfo> objects, DividerListView prizeListView) {
        super(activity, objects);

        // Replaces the list the base constructor stored with a private copy, so later changes to
        // the caller's list do not reach the adapter; null or empty input leaves it empty.
        items = new ArrayList<BrokerInfo>();
        if (objects != null && !objects.isEmpty()) {
            items.addAll(objects);
        }
        this.activity = activity;
        kaihuManager = KaihuManager.getInstance();
        textColor = context.getResources().getColor(R.color.kaihu_text_black);
        // Each new holder passes this width to initStars on its rating bar.
        ratingBarWidth = activity.getResources().getDimensionPixelSize(R.dimen.dimen_32_dip);
		prizeListView.setupDivider(context); // 设置分割线
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void bindViewHolder(SecurityFirmViewHolder holder, int position, BrokerInfo modelData) {

        // A null model leaves the recycled row with whatever content and tags it had before.
        if (modelData != null) {

            holder.nameView.setTextColor(textColor);
            holder.nameView.setText(modelData.getBrokerName());


            ImageLoader.with(activity).setUrl(modelData.getKhLogo())
                    .setPlaceholder(R.drawable.kaihu_qs_logo_def).into(holder.logoView);

            holder.ratingBar.setRating(modelData.getScore());
            // The score is shown twice: as stars and as formatted text.
            holder.prizeScoreView.setText(activity.getString(R.string.kaihu_entrance_score, modelData.getScore()));
            holder.tabsView.setText(modelData.getLabelsText());
            // The model goes on both the button and the row so that the shared click listeners can
            // read it back from whichever view was clicked.
            holder.kaihuButton.setTag(modelData);

            //设置活动图标集合
            List<String> urls = modelData.getActivities();
            holder.activityLogos.setImageUrls(urls);

            holder.itemView.setTag(modelData);
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused for every later search.
        if (filter == null) {
            filter = new SecurityFirmFilter();
        }
        return filter;
    }

    @Override
    public SecurityFirmViewHolder createViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.kaihu_item_quanshang_list, parent, false);

        return new SecurityFirmViewHolder(itemView);
    }

    /**
     * 设置模型数据
     *
     * @param datas
     */
    public void setData(List<BrokerInfo> datas) {

        // Builds a fresh list on each call, so neither the filter's result list nor a caller's
        // list is kept by the adapter.
        items = new ArrayList<BrokerInfo>();
        if (datas != null && !datas.isEmpty()) {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 列表项ViewHolder
     */
    class SecurityFirmViewHolder extends ViewHolder {

        TextView nameView;
        TextView prizeScoreView;
        ImageView logoView;
        MyRatingBar ratingBar;
        TextView tabsView;
        TextView kaihuButton;
        MultImageView activityLogos;

        public SecurityFirmViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            prizeScoreView = (TextView) v.findViewById(R.id.tv_prize_score);
            logoView = (ImageView) v.findViewById(R.id.iv_logo);
            ratingBar = (MyRatingBar) v.findViewById(R.id.ratingbar);
            ratingBar.initStars(ratingBarWidth);
            tabsView = (TextView) v.findViewById(R.id.tv_tabs);
            kaihuButton = (TextView) v.findViewById(R.id.kaihuBtn);
            activityLogos = (MultImageView) v.findViewById(R.id.actiLogos);

            // One listener object serves every row; the broker that was clicked comes from the
            // view tag set in bindViewHolder.
            kaihuButton.setOnClickListener(kaihuClickListener);
            v.setOnClickListener(itemClickListener);
        }
    }

    // 开户按钮点击事件
    View.OnClickListener kaihuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A view with no tag makes the click do nothing.
            BrokerInfo model = (BrokerInfo) v.getTag();
            if (model != null) {
                // Hides the keyboard before passing the whole model to CommonUtil.openQsPhone.
                activity.hideKeyboardIfShown();
                CommonUtil.openQsPhone(activity, model, "");
            }
        }
    };

    // 列表项点击事件
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BrokerInfo model = (BrokerInfo) v.getTag();
            if (model != null) {
                // Only the broker id is passed on, not the model.
                CommonUtil.openQsById(activity, model.getBrokerId(), "");
            }
        }
    };

    public interface ResultListener {
        /**
         * Receives true when the latest search produced at least one broker.
         */
        void onResult(boolean isHave);
    }

    /**
     * 证券公司列表过滤类
     */
    private class SecurityFirmFilter extends Filter {

        /**
         * Works on a copy of the manager's list, so matching never alters that list; a null list
         * from the manager gives an empty result.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            List<BrokerInfo> filteredItems = new ArrayList<BrokerInfo>();
            List<BrokerInfo> allItems = kaihuManager.getQsList();

            if (allItems != null) {
                filteredItems.addAll(allItems);
            }

            // 进行匹配
            if (prefix == null || prefix.length() == 0) {
                // An empty or null query keeps every broker, so clearing the search restores the
                // full list.
                results.count = filteredItems.size();
                results.values = filteredItems;

            } else {
                List<BrokerInfo> matchItems = new ArrayList<BrokerInfo>();
                // Only the query is lowercased for the acronym test: the name must contain it
                // anywhere, ignoring case, while the acronym must start with it as stored.
                // Example: query "Ab" becomes "ab"; name "Xaby" matches because "xaby" contains
                // "ab", and acronym "abc" matches because it starts with "ab".
                String prefixString = prefix.toString().toLowerCase();
                BrokerInfo qs;
                String qsName;
                String acronym;

                for (int i = 0, count = filteredItems.size(); i < count; i++) {
                    qs = filteredItems.get(i);
                    qsName = qs.getBrokerName().toLowerCase();
                    acronym = qs.getAcronym();

                    if (qsName.contains(prefixString)
                            || acronym.startsWith(prefixString)) {
                        matchItems.add(qs);
                    }
                }

                results.values = matchItems;
                results.count = matchItems.size();
            }

            return results;
        }

        /**
         * Both branches of performFiltering set a list in results.values, so setData always
         * receives a list; the listener is told only after the shown list has been replaced.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {

            setData((List<BrokerInfo>) results.values);
            if (resultListener != null) {
                resultListener.onResult(results.count > 0);
            }
        }
    }
}
