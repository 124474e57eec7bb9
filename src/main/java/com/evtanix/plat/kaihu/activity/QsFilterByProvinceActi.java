/*
 * Lists the brokers for the province given in the "province" extra: the province appears in
 * parentheses next to the title, and KaihuManager supplies the matching BrokerInfo list, which is
 * shown through SecurityFirmAdapter.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.SecurityFirmAdapter;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.view.divider.DividerListView;

import java.util.List;

public class QsFilterByProvinceActi extends BaseActivity {
    private void initList() {
        setContentView(R.layout.kaihu_fragment_kaihu);
        setMidTitle(R.string.kaihu_title_kh);

        final DividerListView listview = (DividerListView) findViewById(R.id.listview_qs);

        KaihuManager khManager = KaihuManager.getInstance();
        String province = getStringParam("province");
        KaiHuLogger.debug("QsFilterByProvinceActi", "province = " + province);

        setMidSmallText("(" + province + ")");
        List<BrokerInfo> qsList = khManager.getQsListByProvince(province);
        // If no list comes back, the list view is left without an adapter.
        if (qsList != null) {
            SecurityFirmAdapter adapter = new SecurityFirmAdapter(this, qsList, listview);
            listview.setAdapter(adapter);
        }
    }

    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);
        initList();
    }
}
