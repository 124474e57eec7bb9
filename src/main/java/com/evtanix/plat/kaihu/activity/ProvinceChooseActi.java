/*
 * Province picker: the device's current province from LocationMgr is shown in its own row, and the
 * other provinces from KaihuManager fill a list. Tapping either opens QsFilterByProvinceActi with
 * the chosen name as the "province" extra. onInitContent must run initViews before loadProvinces
 * because loading writes into those views.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.LocationMgr;

import java.util.List;

public class ProvinceChooseActi extends BaseActivity {

	private TextView currentProvinceView;
	private ListView provinceListView;
	private View curProvinceLayout;

	private List<String> provinceList;
	private ArrayAdapter<String> provinceAdapter;

	/**
	 * With location province 广东 and provinces [北京, 广东, 上海], the header shows 广东 and the list shows
	 * 北京 and 上海. A missing location or empty province hides the header and removes nothing, and a
	 * null or empty list leaves no adapter set.
	 */
	private void loadProvinces() {
		String curProvince = null;
		LocationInfo location = LocationMgr.getInstance().getLocation();
		if(location != null) {
			curProvince = location.getProvince();
			if (TextUtils.isEmpty(curProvince)) {
				setCurProvinceVisibility(View.GONE);
			} else {
				setCurProvinceVisibility(View.VISIBLE);
				currentProvinceView.setText(curProvince);
			}
		}else{
			setCurProvinceVisibility(View.GONE);
		}

		provinceList = KaihuManager.getInstance().getProvinces();
		
		if(provinceList != null && !TextUtils.isEmpty(curProvince)){
			// remove(Object) drops the first equal entry from the very list object getProvinces
			// returned.
			provinceList.remove(curProvince);
		}

		if (provinceList != null && provinceList.size() > 0) {
			provinceAdapter = new ArrayAdapter<>(this, R.layout.kaihu_item_province_listview, provinceList);
			provinceListView.setAdapter(provinceAdapter);
		}
	}

	private void initViews() {
		curProvinceLayout = findViewById(R.id.layout_cur_province);
		currentProvinceView = findViewById(R.id.tv_cur_province);
		provinceListView = findViewById(R.id.listview_province);

		currentProvinceView.setOnClickListener(this);
		provinceListView.setOnItemClickListener(new ProvinceItemClickListener());
	}

	class ProvinceItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// position indexes provinceList, which also backs the adapter, so the entries match.
			String province = provinceList.get(position);
			openFilterByProvince(province);
		}
	}

	private void openFilterByProvince(String province) {
		Intent intent = new Intent(this, QsFilterByProvinceActi.class);
		intent.putExtra("province", province);
		startIntent(intent);
	}

	private void setCurProvinceVisibility(int visibility) {
		currentProvinceView.setVisibility(visibility);
		curProvinceLayout.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		// The header's trimmed text is used as the province name for the filter screen.
		if (R.id.tv_cur_province == viewId) {
			openFilterByProvince(currentProvinceView.getText().toString().trim());
		}
	}

	@Override
	public void onInitContent(Bundle savedInstanceState) {
		super.onInitContent(savedInstanceState);
		setContentView(R.layout.kaihu_page_province_choose);
		setMidTitle(R.string.kaihu_title_filter_province);
		initViews();
		loadProvinces();
	}
}
