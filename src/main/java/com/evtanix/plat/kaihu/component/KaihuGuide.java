/*
 * Shows a guide card listing up to three hot questions from KhManager and opens each in
 * BrowserActivity. init() must run before showData(), because initView() creates the adapter that
 * updateData() fills. Tapping a question opens its URL and logs an event with its title. Tapping
 * the "more" layout logs a separate event and opens the all-questions URL stored in
 * PreferenceUtil.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.config.PreferenceUtil;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.adapter.HotQuestionAdapter;
import com.evtanix.plat.kaihu.manager.KhManager;
import com.evtanix.plat.kaihu.stat.StatHelper;
import com.evtanix.plat.kaihu.util.IntentLauncher;
import com.evtanix.plat.kaihu.model.HotQuestion;
import com.evtanix.plat.kaihu.view.ExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaihuGuide extends BaseComp implements View.OnClickListener {

	/**
	 * Shared KhManager singleton that supplies the hot question list on each showData() call.
	 */
	private KhManager khMgr;

	/**
	 * Stays null until init() runs initView(); updateData() dereferences it.
	 */
	private HotQuestionAdapter mHotQuesAdapter;

	/**
	 * Every constructor only fetches the manager; views are built later by init().
	 */
	public KaihuGuide(Context context) {
		super(context);
		khMgr = KhManager.getInstance();
	}

	public KaihuGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		khMgr = KhManager.getInstance();
	}

	public KaihuGuide(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		khMgr = KhManager.getInstance();
	}

	/**
	 * Binds the list to an adapter that starts with no data, sets the divider spacing, and wires
	 * item taps.
	 */
	private void initView() {
		ExpandListView hotQuestionList = (ExpandListView) findViewById(R.id.lv_hot_question);
		underView = findViewById(R.id.comp_kh_guide_under_view);
		mHotQuesAdapter = new HotQuestionAdapter(getContext(), null);
		hotQuestionList.setAdapter(mHotQuesAdapter);
		hotQuestionList
				.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen_23_dip));
		hotQuestionList.setOnItemClickListener(new ExpandListView.OnItemClickListener() {
			@Override
			public void onItemClick(ExpandListView parent, View childView,
					int position, long id) {
				// The item is taken back from the list by position, so it is whatever the adapter
				// last received through setData().
				HotQuestion question = (HotQuestion) parent.getItem(position);
				String jumpUrl = question.getUrl();
				String title = getContext().getString(
						R.string.well_chosen_hot_question);
				Intent i = BrowserActivity.getIntent(getContext(), title,
						jumpUrl);
				IntentLauncher.startActivity(getContext(), i);
				// The stat event carries the tapped question's title under the key "title".
				Map<String, String> extraMap = new HashMap<String, String>();
				extraMap.put("title", question.getTitle());
				StatHelper.onEvent(getContext(), "g_click_jx_khzn", extraMap);
			}
		});
	}

	/**
	 * Inflates the layout into this view before initView() looks up its children, which would
	 * otherwise not be found.
	 */
	@Override
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.comp_kh_guide, this,
				true);
		initView();
	}

	/**
	 * On a null or empty list it returns early, leaving the adapter data and the "more" layout
	 * untouched.
	 */
	private void updateData() {
		List<HotQuestion> hotQuestionData = khMgr.getHotQuestions();
		List<HotQuestion> showData = new ArrayList<HotQuestion>(3);
		if (hotQuestionData == null || hotQuestionData.size() == 0) {
			return;
		}
		// The loop stops at the list size or at index 3; for example, five questions give indexes
		// 0, 1 and 2.
		int size = hotQuestionData.size();
		// 最多展示前3条热门问题
		for (int i = 0; (i < size) && (i != 3); i++) {
			showData.add(hotQuestionData.get(i));
		}
		mHotQuesAdapter.setData(showData);
		// The "more" entry is made visible and clickable only after at least one question was
		// shown.
		View moreKhGuide = findViewById(R.id.kh_guide_layout);
		moreKhGuide.setVisibility(View.VISIBLE);
		moreKhGuide.setOnClickListener(this);
	}

	@Override
	public void showData() {
		updateData();
	}

	/**
	 * Only the "more" layout is handled; clicks from any other view id are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.kh_guide_layout) {
			StatHelper.onSimpleEvent(getContext(), "g_click_jx_khzn_more");
			goAllQues();
		}
	}

	/**
	 * Opens the browser with the stored all-questions URL and the service-center title string.
	 */
	private void goAllQues() {
		String allQuesUrl = PreferenceUtil.getAllQuestionUrl(getContext());
		Intent i = BrowserActivity.getIntent(getContext(), getContext()
				.getString(R.string.service_center_all_question), allQuesUrl);
		IntentLauncher.startActivity(getContext(), i);
	}
}
