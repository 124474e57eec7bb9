/*
 * Shows the Qs list held by the KaihuManager singleton, with a sort popup, a search entry and a
 * loading page. initContent builds the list and registers a MessageCenter listener for message
 * 8449, then requests the list if the manager holds none, or else reapplies the stored sort index
 * and refreshes. When 8449 arrives, the loading page is hidden and the data is sorted again and
 * pushed into the adapter through LoadListRunnable on the list view's queue. The helper classes of
 * this package read and write the package-private fields qsManager, qsListAdapter, sortPopup and
 * isAppending directly.
 */
package com.evtanix.plat.kaihu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseAbsActivity;
import com.evtanix.plat.kaihu.activity.ProvinceChooseActi;
import com.evtanix.plat.kaihu.activity.QsSearchActivity;
import com.evtanix.plat.kaihu.activity.adapter.QsFilterAdapter;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.view.divider.DividerListView;
import message.bus.core.base.handler.center.MessageCenter;
import message.bus.core.base.handler.center.MessageHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 券商列表
 */
public class QsListFragment extends BaseFragment3 implements AdapterView.OnItemClickListener {

	private DividerListView qsListView;// 券商列表
	QsFilterAdapter qsListAdapter;
	KaihuManager qsManager;
	/**
	 * Built the first time showSortPopup runs and null until then.
	 */
	PopupWindow sortPopup;// 筛选pop
	private ListView popupList;
	/**
	 * True only while LoadListRunnable replaces the adapter's items; TouchBlockListener reads it.
	 */
	boolean isAppending = false;
	private static final String logTag = "j";
	private RefreshEventListener listener;
	private SortAdapter sortAdapter;
	/**
	 * Subtitle texts indexed by the same sort index as the popup rows; only indexes 2 and 3 are
	 * read.
	 */
	private String[] sortLabels;

	public QsListFragment() {

	}

	private void createSortPopup() {
		// A non-null popupList marks the popup as built. sortAdapter is created only here, so
		// applySortOption returns without sorting until then.
		if (popupList == null) {
			LinearLayout popupLay = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_qs_sort, null);
			// Tapping the popup's root layout outside its list dismisses it.
			popupLay.setOnClickListener(new DismissClickListener(this));
			popupList = (ListView) popupLay.findViewById(R.id.sort_popup_list);
			String[] arr = this.getResources().getStringArray(R.array.kh_sort_type);
			sortLabels = this.getResources().getStringArray(R.array.sort_popup_type);
			if (arr != null && arr.length > 0) {
				sortAdapter = new SortAdapter(arr);
				popupList.setAdapter(sortAdapter);
				popupList.setOnItemClickListener(this);
				WindowManager wm = (WindowManager) getActivity().getSystemService(
						Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				// The popup is as tall as contentLayout, measured at the time it is built.
				int hei = super.contentLayout.getHeight();// 去除titlebar以下的高度
				Logger2.debug(logTag, "hei " + hei);
				sortPopup = new PopupWindow(popupLay, ViewGroup.LayoutParams.MATCH_PARENT, hei, true);
				// A background drawable lets touches outside the window dismiss it.
				sortPopup.setBackgroundDrawable(new BitmapDrawable());
				// Puts the sort text back on the left button after every dismissal.
				sortPopup.setOnDismissListener(new PopupDismissListener(this));
			}
		}
	}

	private void initQsList() {
		inflateContent(R.layout.content_qs_list);
		// In plugin mode the left button keeps its own text, and onClick makes it finish the
		// activity instead of sorting.
		if (!PluginUtils.isPluginEnabled(getActivity())) {
			setRightText(R.string.qs_list_title);
			setLeftText(R.string.sort_text);
		} else {
			setRightText(R.string.qs_list_title_plugin);
		}
		setSearchVisibility(View.VISIBLE);
		ImageView iv = (ImageView) findViewInRoot(R.id.search_icon);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.btn_search);

		qsListView = (DividerListView) findViewInRoot(R.id.list_view);
		qsListView.setOnScrollListener(new ScrollLoadListener(this));
		// The adapter starts with no data; LoadListRunnable fills it through replaceItems.
		qsListAdapter = new QsFilterAdapter(getBaseActivity(), null, qsListView);
		qsListView.setAdapter(qsListAdapter);
		// Swallows touches while isAppending is set.
		qsListView.setOnTouchListener( new TouchBlockListener(this));
	}

	private void loadQsList() {
		showProgressResource(R.string.loading);
		// The loading page stays while the request runs; its id is kept so leaving the page
		// cancels it. MessageErrorHandler shows the error page if it fails.
		addPendingId(qsManager.requestQsList(getActivity(), new MessageErrorHandler(this)));
	}

	private void showSortPopup() {
		createSortPopup();
		// The dropdown is anchored to the footer view.
		sortPopup.showAsDropDown(super.footerView);
	}

	private void refreshListLater() {
		// Posting defers the adapter update to the UI thread's queue instead of running it inline.
		qsListView.post(new LoadListRunnable(this));

	}

	@Override
	public void onClick(View v) {
		// Super handles reload taps, and its search branch calls the empty onSearchClick. The real
		// search handling is below, and so is the left button's (sort, or finish in plugin mode).
		if (R.id.action_btn_layout != v.getId()) {
			super.onClick(v);
		}
		int which = v.getId();
		if (R.id.action_btn_layout == which) {
			if (PluginUtils.isPluginEnabled(getActivity())) {
				((BaseAbsActivity) getBaseActivity()).finish();
			} else {
				// With no items a toast is shown in place of the popup.
				if (qsManager.isQsEmpty()) {
					showToastResource(R.string.qs_empty_text);
				} else {
					showSortPopup();
				}
			}
			// The event is tracked in both modes, including the empty case.
			trackEvent("g_click_kh_sx");
		} else if (R.id.search_btn_layout == which) {
			if (qsManager.isQsEmpty()) {
				showToastResource(R.string.qs_empty_text);
			} else {
				openActivity(QsSearchActivity.class);
			}
			trackEvent("g_click_kh_ss");
		}
	}

	/**
	 * Reapplies the manager's stored selectedIndex and then reloads the adapter, so a list fetched
	 * again keeps its sort order once the popup exists.
	 */
	private void refreshQsData() {
		if (qsManager == null) {
			return;
		}
		applySortOption(qsManager.selectedIndex);
		refreshListLater();
	}

	@Override
	public void initContent(View view, Bundle savedInstanceState ) {
		qsManager = KaihuManager.getInstance();
		initQsList();
		listener = new RefreshEventListener();
		MessageCenter.getInstance().register(listener );

		// The first visit fetches the list; later visits reuse the manager's data.
		if(qsManager.isQsEmpty()) {
			loadQsList();
		} else {
			refreshQsData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call in initContent, so the listener lives only as long as the
		// view.
		MessageCenter.getInstance().unregister(listener);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			trackEvent("g_page_kh");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is the sort index: 0 default, 1 province chooser, 2 commission, 3
		// score.
		applySortOption(position);
		refreshListLater();
		if (sortPopup != null) {
			sortPopup.dismiss();
		}
		Map<String, String> param = new HashMap<>();
		// The item is the label string from kh_sort_type at that row.
		param.put("name", parent.getItemAtPosition(position).toString());
		trackEventWithParams("g_click_kh_sx", param);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume tracks only while visible; onHiddenChanged covers the moment the page is shown.
		if (isVisible()) {
			trackEvent("g_page_kh");
		}
	}

	private void setSortLabel(String arg) {
		setRightText(R.string.qs_list_title);
		if (TextUtils.isEmpty(arg)) {
			setSubtitle("");
		} else {
			setSubtitle(arg);
		}
	}

	@Override
	protected void onReload() {
		super.onReload();
		// Fetches again only while the manager still has no items.
		if (qsManager.isQsEmpty()) {
			loadQsList();
		}
	}

	/**
	 * Indexes 0, 2 and 3 store selectedIndex, set the subtitle, reorder the manager's list and
	 * move the check mark; index 1 only launches ProvinceChooseActi with request code 1 and leaves
	 * the stored index and mark unchanged. For example index 2 stores 2, shows sortLabels[2],
	 * sorts by commission and checks row 2. Any other index does nothing.
	 */
	private void applySortOption(int index) {
		if (qsManager == null || sortAdapter == null) {
			return;
		}

		if (index == 0) {
			qsManager.selectedIndex = 0;
			setSortLabel(null);
			qsManager.resetQsList();
			sortAdapter.setSelectedIndex(index);
			sortAdapter.notifyDataSetChanged();
			trackEvent("kh_click_sort_default");
		} else if (1 == index) {
			Intent i = new Intent(getActivity(), ProvinceChooseActi.class);
			openIntentForResult(i, 1);
			trackEvent("kh_click_master_branch_nearest");
		} else if (2 == index) {
			qsManager.selectedIndex = 2;
			// sortLabels needs at least index + 1 entries.
			setSortLabel(sortLabels[index]);
			qsManager.sortByCommission();
			sortAdapter.setSelectedIndex(index);
			sortAdapter.notifyDataSetChanged();
			trackEvent("kh_click_commission_lowest");
		} else if (3 == index) {
			qsManager.selectedIndex = 3;
			setSortLabel(sortLabels[index]);
			qsManager.sortByScore();
			sortAdapter.setSelectedIndex(index);
			sortAdapter.notifyDataSetChanged();
			trackEvent("kh_click_score_highest");
		}
	}

	class RefreshEventListener extends MessageHandler {

		public RefreshEventListener() {
			// Only message 8449 is delivered to this handler.
			addFilterMessage(8449);
		}

		@Override
		public void handleMessage(int what, int p2, int p3, Object obj) {
			if (what == 8449) {
				// Hides the loading page, then sorts and refreshes the list with the new data.
				dismissProgressDialog();
				refreshQsData();
			}

		}

	}

	/**
	 * Rows for the sort popup; the row equal to selectedIndex shows the check mark and all others
	 * hide it.
	 */
	class SortAdapter extends BaseAdapter {
		private String[] labels;
		private int selectedIndex;
		private int itemHeight;

		public SortAdapter(String[] items) {
			labels = items;
			// Row height comes from a dimension resource and is applied to each row's layout
			// params, because rows are inflated without a parent.
			itemHeight = getResources().getDimensionPixelSize(R.dimen.qs_popup_item_height);
		}

		public void setSelectedIndex(int sel) {
			selectedIndex = sel;
		}

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows store their holder in the view tag; recycled rows read it back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sort_list,
						null);
				holder.labelView = (TextView) convertView.findViewById(R.id.title);
				holder.checkView = (ImageView) convertView.findViewById(R.id.item_check);
				convertView.setTag(holder);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.labelView.setText(labels[position]);
			if (position == selectedIndex) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView labelView;
			ImageView checkView;
		}

	}

}
