/*
 * Sets up the offline brokers page: it inflates the layout, sets the title, finds the broker list
 * view, gets the shared DataManager instance and shows a loading page.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.DataManager;

/**
 * 线下券商
 */
public class OfflineKaihuActi extends BaseActivity {
    private DataManager qsLoader;
    private ListView listView;

    @Override
    protected void clickReload() {
        // A reload shows the same loading message that initView shows on first entry.
        super.clickReload();
        showLoadingPager(R.string.get_offline_qs_ing);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.page_offline_kaihu);
        setMidText(R.string.scene_kaihu);
        listView = (ListView) findViewById(R.id.lv_qs);
        qsLoader = DataManager.getInstance(that);
        showLoadingPager(R.string.get_offline_qs_ing);
    }
}
