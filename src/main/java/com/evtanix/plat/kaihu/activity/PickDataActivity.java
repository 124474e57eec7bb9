/*
 * Shows a single-choice list. initView reads a JSON list of Dict from "extra_data", a title
 * resource id (default pick_valid_data) and a tips flag from the intent, sets up the list view,
 * then calls populateList. A picked item goes to onDictPicked, which returns it as JSON under
 * "extra_picked_data" with RESULT_OK and finishes. Subclasses can replace populateList and
 * onDictPicked to change both steps.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.DictAdapter;
import com.evtanix.plat.kaihu.model.Dict;
import com.evtanix.plat.kaihu.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PickDataActivity extends BaseActivity {
    protected DictAdapter adapter;
    protected List<Dict> dicts;
    protected ListView listView;
    private int title;
    private boolean showTips = false;
    protected void onDictPicked(Dict dict) {
        new ArrayList().add(dict);
        Intent intent = new Intent();
        intent.putExtra("extra_picked_data", JsonUtil.toJson(dict));
        this.that.setResult(RESULT_OK, intent);
        finish();
    }

    protected void populateList() {
        this.adapter = new DictAdapter(this.that, this.dicts, this.showTips);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void initView(Bundle bundle) {
        // The Type from DictListType tells JsonUtil to build a list of Dict rather than a single
        // object.
        this.dicts = (List) JsonUtil.fromJson(getIntent().getStringExtra("extra_data"), new DictListType(this).getType());
        this.title = getIntent().getIntExtra("extra_title", R.string.pick_valid_data);
        this.showTips = getIntent().getBooleanExtra("extra_show_tips", false);
        setContentView(R.layout.activity_pick_data);
        setMidText(this.title);
        this.listView = (ListView) findViewById(R.id.listView);
        // The emptyPager view is shown whenever the adapter has no rows.
        this.listView.setEmptyView(findViewById(R.id.emptyPager));
        this.listView.setOnItemClickListener(new DictItemClickListener(this));
        populateList();
    }
}
