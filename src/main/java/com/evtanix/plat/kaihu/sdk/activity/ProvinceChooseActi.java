/*
 * Lists the province names that QsManager supplies. Choosing one, by tapping a row or by clicking
 * the confirm text, opens QsFilterByProvinceActi with that name as the "province" extra. initViews
 * must run before loadProvinces, because loadProvinces changes confirmText and hintView.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;

import java.util.List;

/**
 * 选择省份通道
 */
public class ProvinceChooseActi extends BaseActivity {
    private List<String> provinces;
    private ArrayAdapter<String> adapter;
    private ListView provinceList;
    private TextView confirmText;
    private View hintView;

    private void loadProvinces() {
        // The confirm text and hint view are hidden whenever provinces are loaded.
        setViewsVisibility(View.GONE);
        provinces = QsManager.getInstance().getProvinceNames();
        // A null or empty list leaves the ListView with no adapter, so it shows nothing.
        if (provinces != null && provinces.size() > 0) {
            adapter = new ArrayAdapter<String>(this, 2131427474, provinces);
            provinceList.setAdapter(adapter);
        }
    }

    private void initViews() {
        hintView = findViewById(R.id.hint_view);
        confirmText = findViewById(R.id.sc_kh_tv_province_confirm);
        provinceList = findViewById(R.id.sc_kh_province_list);
        confirmText.setOnClickListener(this);
        provinceList.setOnItemClickListener(new ItemClickListener());
    }

    private void setViewsVisibility(int visibility) {
        confirmText.setVisibility(visibility);
        hintView.setVisibility(visibility);
    }

    private void openProvince(String province) {
        Intent intent = new Intent(this, QsFilterByProvinceActi.class);
        intent.putExtra("province", province);
        startActi(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.sc_kh_tv_province_confirm == v.getId()) {
            // The confirm text itself, trimmed, is used as the province name.
            openProvince(confirmText.getText().toString().trim());
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setContentView(2131427489);
        setTitleRes(2131559830);
        initViews();
        loadProvinces();
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes provinces directly, since the adapter was built from this same
            // list.
            String province = provinces.get(position);
            openProvince(province);
        }
    }
}
