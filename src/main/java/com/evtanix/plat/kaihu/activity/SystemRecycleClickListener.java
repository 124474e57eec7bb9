/*
 * Click handler built on DebouncedClickListener that overrides onMultiClick to call
 * trySystemRecyle on the base activity.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.callback.DebouncedClickListener;

/**
 * 点击后模拟系统回收
 */
class SystemRecycleClickListener extends DebouncedClickListener {

    final BaseActivity activity;

    SystemRecycleClickListener(BaseActivity base) {
        activity = base;
    }

    @Override
    public void onMultiClick(View view) {
        activity.trySystemRecyle();
    }
}
