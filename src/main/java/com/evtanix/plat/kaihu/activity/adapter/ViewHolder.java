/*
 * Base row holder: constructing one tags the row view with it, which is how
 * BaseListAdapter.getView finds it again on a recycled row.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.util.SparseArray;
import android.view.View;

import com.evtanix.plat.kaihu.R;

/**
 * 列表项视图持有者，以标签形式挂在列表项视图上
 */
public class ViewHolder {
    public View itemView;
    private SparseArray<View> views;

    public ViewHolder(View v) {
        itemView = v;
        itemView.setTag(R.id.kaihu_listview_view_holder, this);
        views = new SparseArray<>();
    }
}
