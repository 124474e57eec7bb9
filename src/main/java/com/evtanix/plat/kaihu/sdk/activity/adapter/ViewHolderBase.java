/*
 * Holds a row view, tags it with this holder under R.id.view_holder so BaseHolderAdapter can
 * recover it on recycling, and caches child views by id.
 */
package com.evtanix.plat.kaihu.sdk.activity.adapter;

import android.util.SparseArray;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;

public class ViewHolderBase {

	public View itemView;

	private SparseArray<View> viewCache;

	@SuppressWarnings("unchecked")
	public <T> T findViewCached(int id) {
		View view = viewCache.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			viewCache.put(id, view);
		}
		return (T) view;
	}

	public ViewHolderBase(View itemView) {
		this.itemView = itemView;
		itemView.setTag(R.id.view_holder, this);
		viewCache = new SparseArray<>();
	}
}
