package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.model.Dict;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of the "extra_data" list read by PickDataActivity.
 */
class DictListType extends TypeToken<List<Dict>> {
    final PickDataActivity activity;

    DictListType(PickDataActivity activity) {
        this.activity = activity;
    }
}
