/*
 * Click handler built on DebouncedClickListener that overrides onMultiClick to call tryCrash on
 * the base activity.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.callback.DebouncedClickListener;

class CrashClickListener extends DebouncedClickListener {

    final BaseActivity activity;

    CrashClickListener(BaseActivity base) {
        activity = base;
    }

    @Override
    public void onMultiClick(View view) {
        activity.tryCrash();
    }
}
