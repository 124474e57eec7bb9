/*
 * Builds a three-level area picker (province, city, district) on top of PickDataActivity's list.
 * The size of pickedItems (0, 1 or 2) decides which AreaManager level dicts holds. Picking a row
 * appends it and loads the next level. A third pick, or a level that comes back empty, returns the
 * whole picked list as JSON under "extra_picked_data". Back removes one level before leaving the
 * screen.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.DictAdapter;
import com.evtanix.plat.kaihu.dict.AreaManager;
import com.evtanix.plat.kaihu.model.Dict;
import com.evtanix.plat.kaihu.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PickAreaActivity extends PickDataActivity {
    private ArrayList<Dict> pickedItems;

    public static Intent createIntent(Context context, int titleId) {
        Intent intent = new Intent(context, PickAreaActivity.class);
        intent.putExtra("extra_title", titleId);
        return intent;
    }

    /**
     * Closes any progress dialog opened by clickBack or onDictPicked, then pushes the current
     * dicts into the adapter.
     */
    private void refreshList() {
        dismissProgressDialog();
        this.adapter.updateData(this.dicts);
    }

    @Override
    public void clickBack() {
        // Example: with a province and a city picked (size 2), back drops the city and reloads
        // that province's cities. With size 1 it drops the province and shows all provinces. With
        // size 0 the normal back runs.
        int size = this.pickedItems.size();
        if (size == 2) {
            showProgressDialog(R.string.loading);
            this.pickedItems.remove(1);
            this.dicts = AreaManager.getInstance().getCities(this.pickedItems.get(0).getKey());
            refreshList();
        } else if (size == 1) {
            showProgressDialog(R.string.loading);
            this.pickedItems.remove(0);
            this.dicts = AreaManager.getInstance().getProvinces();
            refreshList();
        } else {
            super.clickBack();
        }
    }

    @Override
    protected void populateList() {
        showLoadingPager(R.string.loading);
        // When this runs from super.initView, pickedItems is empty, so the provinces load.
        int size = this.pickedItems.size();
        if (size == 0) {
            this.dicts = AreaManager.getInstance().getProvinces();
        }
        if (size == 1) {
            this.dicts = AreaManager.getInstance().getCities(this.pickedItems.get(0).getKey());
        }
        if (size == 2) {
            this.dicts = AreaManager.getInstance().getDistricts(this.pickedItems.get(1).getKey());
        }
        this.adapter = new DictAdapter(this.that);
        this.listView.setAdapter(this.adapter);
        refreshList();
    }

    @Override
    public void initView(Bundle bundle) {
        // The province list is written into the intent as "extra_data" before super.initView reads
        // it. pickedItems must exist before super.initView, because that method calls
        // populateList, which reads its size.
        List<Dict> provinces = AreaManager.getInstance().getProvinces();
        ArrayList<Dict> arrayList = new ArrayList<>();
        arrayList.addAll(provinces);
        getIntent().putExtra("extra_data", JsonUtil.toJson(arrayList));
        this.pickedItems = new ArrayList<>();
        super.initView(bundle);
    }

    @Override
    protected void onDictPicked(Dict dict) {
        this.pickedItems.add(dict);
        int size = this.pickedItems.size();
        // Example: picking a province makes size 1 and loads its cities. If that province has no
        // cities, execution falls through and only the province is returned.
        if (size == 1) {
            this.dicts = AreaManager.getInstance().getCities(dict.getKey());
            if (!this.dicts.isEmpty()) {
                refreshList();
                return;
            }
        } else if (size == 2) {
            showProgressDialog(R.string.loading);
            this.dicts = AreaManager.getInstance().getDistricts(dict.getKey());
            if (!this.dicts.isEmpty()) {
                refreshList();
                return;
            }
        }
        // Reached on a third pick (a district), or when the next level is empty.
        Intent intent = new Intent();
        intent.putExtra("extra_picked_data", JsonUtil.toJson(this.pickedItems));
        this.that.setResult(RESULT_OK, intent);
        finish();
    }
}
