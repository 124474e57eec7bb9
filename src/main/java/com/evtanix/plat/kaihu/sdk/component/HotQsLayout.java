package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.MainActi;
import com.evtanix.plat.kaihu.sdk.activity.QsSearchActivity;
import com.evtanix.plat.kaihu.sdk.activity.adapter.HotQsAdapter;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.IntentUtil;
import com.evtanix.plat.kaihu.sdk.manager.ActivityMgr;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.view.ExpandGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home-page block listing popular brokers in a grid; the grid's last cell is always treated as a
 * "more" entry, not a broker.
 */
public class HotQsLayout extends BaseComp implements AdapterView.OnItemClickListener{
	QsManager mKaihuManager = QsManager.getInstance();
	HotQsAdapter mHotQsAdapter;
	
	public HotQsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HotQsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HotQsLayout(Context context) {
		super(context);
	}

	@Override
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.kaihu_component_hot_qs, this, true);
		underView = findViewById(R.id.v_under);
		TextView others = (TextView) findViewById(R.id.tv_qs_others);
		// With search enabled the label and the click action both change, so these two checks must
		// stay in step.
		if (FeatureFlags.isSearchEnabled()) {
			others.setText(R.string.fd_a_investor_open);
		}
		others.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (FeatureFlags.isSearchEnabled()) {
					IntentUtil.startActivityClass(getContext(), QsSearchActivity.class);
				} else {
					clickMore();
				}
				EventTracker.onEvent(getContext(), "g_click_jx_more");
			}
		});		
	}
	
	/**
	 * Assumes a MainActi instance is registered with ActivityMgr; the cast and switchTab call rely
	 * on it.
	 */
	private void clickMore() {
		MainActi acti = (MainActi) ActivityMgr.getInstance().getActiByClsName(
				MainActi.class.getName());
		acti.switchTab(R.id.more_qs);
	}

	@Override
	public void showData() {
		updateData();
	}
	
	private void updateData() {
		List<Qs> qsList = mKaihuManager.getHotQsList();
		// A null or empty list leaves whatever the grid already shows.
		if (qsList == null || qsList.isEmpty()) {
			return;
		}
		// The adapter and click listener are set up only once; later refreshes just replace the
		// adapter's data.
		if (mHotQsAdapter == null) {
			ExpandGridView qsGrid = (ExpandGridView) findViewById(R.id.gv_qs);
			mHotQsAdapter = new HotQsAdapter(getContext(), qsList);
			qsGrid.setOnItemClickListener(this);
			qsGrid.setAdapter(mHotQsAdapter);
		} else {
			mHotQsAdapter.setData(qsList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every position except the last is a broker; the last one, or any position beyond it,
		// opens the full broker tab.
		if (position < mHotQsAdapter.getCount() - 1) {
			Qs qs = (Qs) parent.getItemAtPosition(position);
			if (qs != null) {
				AppUtils.startKaihuByQsId(getContext(), qs.getQsId(), "");
				Map<String, String> qsData = new HashMap<String, String>();
				qsData.put("qs_pinyin", qs.getQsPinyin());
				EventTracker.onEventWithParams(getContext(), "g_click_jx_qs", qsData);
			}
		} else {
			clickMore();
			EventTracker.onEvent(getContext(), "g_click_jx_qs_more");
		}
	}

}
