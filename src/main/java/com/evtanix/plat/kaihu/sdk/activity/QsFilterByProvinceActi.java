/*
 * Shows the Qs entries that QsManager matches to the "province" extra, with the province in
 * parentheses as the subtitle. For example, "Beijing" gives the subtitle "(Beijing)". The content
 * view is set inside loadQsList, not in onCreateActivity.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.os.Bundle;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.adapter.QsAdapter;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.view.divider.DividerListView;

import java.util.List;

/**
 * 匹配省分通道列表
 */
public class QsFilterByProvinceActi extends BaseActivity {

    private void loadQsList() {
        setContentView(2131427465);
        setTitleRes(2131559831);
        DividerListView listView = findViewById(R.id.list_view);
        QsManager manager = QsManager.getInstance();
        String province = getStringParam("province");
        Logger.debug("QsFilterByProvinceActi", "province = " + province);
        setSubTitle("(" + province + ")");
        List<Qs> qsList = manager.getQsByProvince(province);
        // A null result leaves the list with no adapter. An empty list still gets one.
        if (qsList != null) {
            QsAdapter adapter = new QsAdapter(this, qsList, listView);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        loadQsList();
    }
}
