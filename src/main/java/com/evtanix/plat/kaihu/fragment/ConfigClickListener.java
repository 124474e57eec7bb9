package com.evtanix.plat.kaihu.fragment;

import android.view.View;

import com.evtanix.plat.kaihu.activity.ConfigActivity;
import com.evtanix.plat.kaihu.callback.DebouncedClickListener;

/**
 * Opens ConfigActivity, with clicks passed through DebouncedClickListener.
 */
class ConfigClickListener extends DebouncedClickListener {
    final BaseFragment3 fragment;

    ConfigClickListener(BaseFragment3 basefragment3) {
        super();
        fragment = basefragment3;
    }

    @Override
    public void onMultiClick(View view) {
        fragment.openActivity(ConfigActivity.class);
    }
}
