/*
 * Click handler built on DebouncedClickListener that opens ConfigActivity through the base
 * activity's goTo.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.callback.DebouncedClickListener;

/**
 * 显示配置页面
 */
class GoConfigClickListener extends DebouncedClickListener {

    final BaseActivity activity;

    GoConfigClickListener(BaseActivity base) {
        activity = base;
    }

    @Override
    public void onMultiClick(View view) {
        activity.goTo(ConfigActivity.class);
    }
}
