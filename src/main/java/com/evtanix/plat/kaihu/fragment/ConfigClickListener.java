/*
 * Holds the BaseFragment3 whose openActivity starts ConfigActivity; the throttling base class is
 * given the fragment's activity at construction, so the fragment must already be attached when
 * this is built.
 */
package com.evtanix.plat.kaihu.fragment;

import android.view.View;

import com.evtanix.plat.kaihu.activity.ConfigActivity;
import com.evtanix.plat.kaihu.input.ThrottledClickListener;

/**
 * Opens ConfigActivity on a multi-click (see ThrottledClickListener), as BaseFragment does.
 */
class ConfigClickListener extends ThrottledClickListener {
    final BaseFragment3 fragment;

    ConfigClickListener(BaseFragment3 fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public void onMultiClick(View view) {
        fragment.openActivity(ConfigActivity.class);
    }
}
