/*
 * Lists brokers from the QsManager singleton in a DividerListView placed inside BaseFragment's
 * container. A sort popup sits behind the filter layout and a search page behind the search
 * layout. On creation it registers a ListRefreshObserver on the FilterChain, then either requests
 * the list when QsManager holds none or re-applies the stored sort index. The observer dismisses
 * the loading pager and calls refreshSort, which applies QsManager.selectedQsIndex and then posts
 * a data refresh to the list. Picking a popup row goes through the same applySort and refreshList
 * pair. Clicks, page views and reaching the end of the list are reported as events.
 */
package com.evtanix.plat.kaihu.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.ProvinceChooseActi;
import com.evtanix.plat.kaihu.sdk.activity.QsSearchActivity;
import com.evtanix.plat.kaihu.sdk.activity.adapter.QsAdapter;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.filter.CodeFilter;
import com.evtanix.plat.kaihu.sdk.filter.FilterChain;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.view.divider.DividerListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = BrokerListFragment.class.getSimpleName();
    /**
     * Singleton holding the broker list, the selected sort index and the sort operations.
     */
    private QsManager userManager;
    private QsAdapter brokerAdapter;
    private ListRefreshObserver refreshListener;
    private DividerListView listView;
    private ListView popupListView;
    private PopupWindow sortPopup;
    private SortAdapter sortAdapter;
    /**
     * Titles parallel to the popup's sort items; applySort reads both arrays with the same
     * position.
     */
    private String[] sortTitles;
    /**
     * While true, the list's touch listener consumes every touch.
     */
    private boolean scrollLocked = false;

    /**
     * Filter registered on FilterChain for a single code. onContentViewCreated adds it and
     * onDestroyView removes it.
     */
    class ListRefreshObserver extends CodeFilter {

        public ListRefreshObserver() {
            addCode(8449);
        }

        @Override
        public void onFilter(int filterId, int sequence, int flag, Object data) {
            // Only the registered code is handled. The pager is dismissed and the stored sort is
            // re-applied to the new data.
            if (filterId == 8449) {
                BrokerListFragment.this.dismissProgressDialog();
                BrokerListFragment.this.refreshSort();
            }
        }
    }

    /** 点击其它区域隐藏popup */
    private void initPopup() {
        // Built on the first open only; later calls reuse the popup, its adapter and the height
        // measured then.
        if (popupListView == null) {
            LinearLayout parentLayout =
                    (LinearLayout)
                            LayoutInflater.from(getActivity()).inflate(R.layout.hxs_sort_layout, null);
            parentLayout.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (sortPopup != null) {
                                sortPopup.dismiss();
                            }
                        }
                    });
            popupListView = parentLayout.findViewById(R.id.lv_sort);
            String[] sortItems = getResources().getStringArray(R.array.broker_sort);
            sortTitles = getResources().getStringArray(R.array.broker_sort_titles);
            if (sortItems != null && sortItems.length > 0) {
                sortAdapter = new SortAdapter(sortItems);
                // Marks the row of the sort already held in QsManager, so the check icon matches
                // the current order.
                sortAdapter.setSelectedPosition(userManager.selectedQsIndex);
                popupListView.setAdapter(sortAdapter);
                popupListView.setOnItemClickListener(this);
                // 确定高度
                WindowManager win = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                win.getDefaultDisplay().getMetrics(displayMetrics);
                // The popup takes the content container's height at the moment of first open, and
                // keeps it for every later showing.
                int hei = contentContainer.getHeight();
                Logger.debug(TAG, "hei " + hei);
                sortPopup =
                        new PopupWindow(
                                parentLayout,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                hei,
                                true);
                sortPopup.setBackgroundDrawable(new BitmapDrawable());
                sortPopup.setOnDismissListener(
                        new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                // Every dismiss, whether from a row pick or a tap outside the
                                // list, resets the action text to the broker title.
                                setTitleTextById(R.string.hxs_title_broker);
                            }
                        });
            }
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        userManager = QsManager.getInstance();
        initViews();
        refreshListener = new ListRefreshObserver();
        FilterChain.getInstance().addFilter(refreshListener);
        // When data is already cached, the stored sort is re-applied instead of requesting the
        // list again.
        if (userManager.isQsListEmpty()) {
            requestBrokers();
        } else {
            refreshSort();
        }
    }

    // 初始化View
    private void initViews() {
        // Adds the list layout into the base container first, because the ids below are found
        // through findContentView.
        addLayout(R.layout.hxs_fragment_broker_list);
        setFilterVisibility(View.GONE);
        setTitle(R.string.hxs_title_broker);
        setSearchVisibility(View.VISIBLE);
        ImageView searchImage = (ImageView) this.findContentView(R.id.custom_action_img);
        searchImage.setVisibility(View.VISIBLE);
        searchImage.setImageResource(R.drawable.hxs_main_container_search_icon);
        listView = (DividerListView) findContentView(R.id.broker_list);
        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView scrollView, int scrollState) {}

                    @Override
                    public void onScroll(
                            AbsListView scrollView,
                            int firstVisibleItem,
                            int visibleItemCount,
                            int totalItemCount) {
                        // Fires when the list has rows and cannot scroll further down. onScroll
                        // runs on every scroll update, so the event can be sent more than once
                        // while the list is at its end.
                        if (totalItemCount > 0 && !ViewCompat.canScrollVertically(scrollView, 1)) {
                            trackEvent("g_btn_kh");
                        }
                    }
                });
        // Starts with no data; refreshList fills it.
        brokerAdapter = new QsAdapter(getBaseActivity(), null, listView);
        listView.setAdapter(brokerAdapter);

        listView.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes the touch, so the list ignores input while
                        // scrollLocked is set.
                        return scrollLocked;
                    }
                });
    }

    private void requestBrokers() {
        showProgressDialogById(R.string.hxs_requesting);
        // The returned id is kept through addTask, so releaseTasks cancels the request if the view
        // goes away first.
        addTask(
                userManager.queryBrokers(
                        getActivity(),
                        new BaseRequestHandler() {
                            @Override
                            public void handleMessage(int returnCode, int msgId, Object data) {
                            }

                            @Override
                            public void handleError(int errorType, int what, Object exception) {
                                // Shows the pager in state 2. The exception's text is used only if
                                // it is a String.
                                BrokerListFragment.this.showProgressDialog(exception);
                            }
                        }));
    }

    /**
     * 显示筛选项
     */
    private void showFilterPopup() {
        initPopup();
        // Drops down below bottomBar from the base layout.
        sortPopup.showAsDropDown(bottomBar);
    }

    private void applySort(int index) {
        if (userManager == null) {
            return;
        }
        // refreshSort can reach this method before the popup has loaded the titles, so they are
        // loaded here on demand.
        if (sortTitles == null) {
            sortTitles = getResources().getStringArray(R.array.broker_sort_titles);
        }
        // Index 0 stores 0, clears the subtitle and restores the full list.
        if (index == 0) { // 全部
            userManager.selectedQsIndex = 0;
            setSortTitle(null);
            userManager.resetToAllQs();
            // The adapter exists only after the popup has been opened, so the checked row is
            // updated only from then on.
            if (sortAdapter != null) {
                sortAdapter.setSelectedPosition(index);
                sortAdapter.notifyDataSetChanged();
            }
            trackEvent("kh_click_sort_default");
        } else if (1 == index) {
            // 就近
            Intent intent = new Intent(getActivity(), ProvinceChooseActi.class);
            // Index 1 only opens the province chooser for a result with request code 1. The stored
            // index and the checked row are left unchanged.
            startIntentForResult(intent, 1);
            trackEvent("kh_click_master_branch_nearest");
        } else if (2 == index) {
            // 佣金最低
            userManager.selectedQsIndex = 2;
            // For indexes 2 and 3 the subtitle comes from sortTitles at the same position, so
            // index 2 shows sortTitles[2]. Any index above 3 changes nothing.
            setSortTitle(sortTitles[index]);
            userManager.sortByCommission();
            if (sortAdapter != null) {
                sortAdapter.setSelectedPosition(index);
                sortAdapter.notifyDataSetChanged();
            }
            trackEvent("kh_click_commission_lowest");
        } else if (3 == index) {
            // 分数最高
            userManager.selectedQsIndex = 3;
            setSortTitle(sortTitles[index]);
            userManager.sortByScore();
            if (sortAdapter != null) {
                sortAdapter.setSelectedPosition(index);
                sortAdapter.notifyDataSetChanged();
            }
            trackEvent("kh_click_score_highest");
        }
    }

    private void refreshList() {
        // Posted so the update runs on the UI thread after the current work. When there is no
        // data, the rows already shown are kept.
        listView.post(
                new Runnable() {

                    @Override
                    public void run() {
                        if (userManager == null) {
                            return;
                        }
                        List<Qs> data = userManager.getAllQsList();
                        if (data == null || data.size() == 0) {
                            return;
                        }
                        // scrollLocked is raised only for the duration of updateData.
                        scrollLocked = true;
                        brokerAdapter.updateData(data);
                        scrollLocked = false;
                    }
                });
    }

    /**
     * 设置排序前的title
     */
    private void setSortTitle(String title) {
        // The title always switches to the sort title. A null or empty title, as index 0 passes,
        // leaves the subtitle empty.
        setTitle(R.string.hxs_title_broker_sort);
        if (TextUtils.isEmpty(title)) {
            setSubtitle("");
        } else {
            setSubtitle(title);
        }
    }

    private void refreshSort() {
        if (userManager == null) {
            return;
        }
        // Re-applies the stored sort before refreshing the rows.
        applySort(userManager.selectedQsIndex);
        refreshList();
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Only an empty list is fetched again; otherwise a reload does nothing.
        if (userManager.isQsListEmpty()) {
            requestBrokers();
        }
    }

    @Override
    public void onClick(View view) {
        // super handles the reload view. Its onSearchClick hook is not overridden here, so the
        // search branch below does the work.
        super.onClick(view);
        int id = view.getId();
        if (R.id.rl_filter == id) {
            // With FeatureFlags enabled, the filter control closes the host activity instead of
            // opening the sort popup.
            if (FeatureFlags.isEnabled()) {
                getBaseActivity().finish();
            } else {
                if (userManager.isQsListEmpty()) {
                    showToastById(R.string.hxs_data_is_empty);
                } else {
                    showFilterPopup();
                }
            }
            // The click event is sent in every case, including the empty-list toast and the
            // finish.
            trackEvent("g_click_kh_sx");
        } else if (R.id.custom_action_layout == id) {
            if (userManager.isQsListEmpty()) {
                showToastById(R.string.hxs_data_is_empty);
            } else {
                startPage(QsSearchActivity.class);
            }
            trackEvent("g_click_kh_ss");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the observer so the chain no longer calls refreshSort on a fragment whose
        // view is gone.
        FilterChain.getInstance().removeFilter(refreshListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            trackEvent("g_page_kh");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The row index doubles as the sort index, so the sort items must be ordered to match
        // applySort's cases.
        applySort(index);
        refreshList();
        if (sortPopup != null) {
            // Dismissing here also runs onDismiss, which resets the action text.
            sortPopup.dismiss();
        }
        Map<String, String> paramMap = new HashMap<>();
        // The event carries the picked row's text from the sort item array.
        paramMap.put("name", parent.getItemAtPosition(index).toString());
        trackEventWithParams("g_click_kh_sx", paramMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the fragment is hidden, so the page event is sent only when
        // visible; onHiddenChanged covers unhiding.
        if (isVisible()) {
            trackEvent("g_page_kh");
        }
    }

    /**
     * Adapter over the fixed sort strings that shows the check icon only on the selected position.
     */
    class SortAdapter extends BaseAdapter {
        private String[] items;
        private int selectedPosition;
        private int itemHeight;

        public SortAdapter(String[] items) {
            this.items = items;
            // Row height is read once from a dimension resource.
            itemHeight = getResources().getDimensionPixelSize(R.dimen.hxs_trade_list_item_height);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // New rows are inflated and their holder is stored as the view's tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view =
                        LayoutInflater.from(BrokerListFragment.this.getActivity())
                                .inflate(R.layout.hxs_sort_item, null);
                holder.title = view.findViewById(R.id.tv_sort_title);
                holder.checkIcon = view.findViewById(R.id.iv_icon);
                view.setTag(holder);

                // Rows are inflated without a parent, so their height is set here with explicit
                // list layout params.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.title.setText(items[position]);
            if (position == selectedPosition) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            TextView title;
            ImageView checkIcon;
        }
    }
}
