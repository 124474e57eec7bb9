/*
 * Shows a grid of top brokers from KaihuManager plus an "others" link, and sends taps to broker
 * detail, the broker list or the broker search screen. init inflates the layout and wires the
 * link. showData then fills the grid, and onItemClick relies on that step having built the
 * adapter. FeatureFlags.isEnabled decides both the link's text and whether it opens search or the
 * full list. Every tap also reports a stats event.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.activity.KaihuListActi;
import com.evtanix.plat.kaihu.activity.QsSearchActivity;
import com.evtanix.plat.kaihu.sdk.activity.adapter.HotQsAdapter;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.view.ExpandGridView2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotQsLayout extends BaseComp implements AdapterView.OnItemClickListener{
	KaihuManager mKaihuManager = KaihuManager.getInstance();
	/**
	 * Created on the first non-empty load and reused afterwards, so the grid keeps a single
	 * adapter and click listener.
	 */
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
		// With the flag on, the link's text and its target (search instead of the list) change
		// together, so this check and the one in onClick must stay in step.
		if (FeatureFlags.isEnabled()) {
			others.setText(R.string.fd_a_investor_open);
		}
		others.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (FeatureFlags.isEnabled()) {
					IntentUtils.startActivityClass(getContext(), QsSearchActivity.class);
				} else {
					clickMore();
				}
				StatsReporter.trackEvent(getContext(), "g_click_jx_more");
			}
		});		
	}
	
	/**
	 * Opens the full broker list, the program's broker list screen.
	 */
	private void clickMore() {
		IntentUtils.startActivityClass(getContext(), KaihuListActi.class);
	}

	@Override
	public void showData() {
		updateData();
	}
	
	private void updateData() {
		List<Qs> qsList = mKaihuManager.getTopQs();
		// A null or empty result returns early and leaves whatever the grid already showed in
		// place.
		if (qsList == null || qsList.isEmpty()) {
			return;
		}
		if (mHotQsAdapter == null) {
			ExpandGridView2 qsGrid = (ExpandGridView2) findViewById(R.id.gv_qs);
			mHotQsAdapter = new HotQsAdapter(getContext(), qsList);
			qsGrid.setOnItemClickListener(this);
			qsGrid.setAdapter(mHotQsAdapter);
		} else {
			// Later loads swap the items inside the existing adapter instead of attaching a new
			// one.
			mHotQsAdapter.setItems(qsList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last adapter position acts as the "more" cell. With a count of 5, positions 0 to 3
		// open a broker's detail and position 4 opens the full broker list.
		if (position < mHotQsAdapter.getCount() - 1) {
			Qs qs = (Qs) parent.getItemAtPosition(position);
			if (qs != null) {
				AppUtils.openQsDetail(getContext(), qs.getQsId(), "");
				Map<String, String> qsData = new HashMap<String, String>();
				qsData.put("qs_pinyin", qs.getQsPinyin());
				StatsReporter.trackEventWithParams(getContext(), "g_click_jx_qs", qsData);
			}
		} else {
			clickMore();
			StatsReporter.trackEvent(getContext(), "g_click_jx_qs_more");
		}
	}

}
