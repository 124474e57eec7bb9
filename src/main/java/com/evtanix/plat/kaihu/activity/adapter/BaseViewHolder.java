/*
 * Holds one list item view, tags that view with this holder, and caches child views by id so
 * repeated lookups skip the view-tree search.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.util.SparseArray;
import android.view.View;

import com.evtanix.plat.kaihu.R;

public class BaseViewHolder extends ViewHolder {
    public View itemView;
    private SparseArray<View> viewCache;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.itemView.setTag(R.id.holder_key, this);
        viewCache = new SparseArray<>();
    }

    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        // A null entry means either the id was never looked up or no child has it, so in both
        // cases findViewById runs again.
        View cacheView = viewCache.get(id);
        if (cacheView == null) {
            cacheView = itemView.findViewById(id);
            viewCache.put(id, cacheView);
        }
        return (T) cacheView;
    }
}
