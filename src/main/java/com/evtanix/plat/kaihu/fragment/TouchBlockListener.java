/*
 * Returns true, consuming the touch, while isAppending is set, so the list ignores input during
 * LoadListRunnable's item swap; otherwise it returns false and the list handles the touch as
 * usual.
 */
package com.evtanix.plat.kaihu.fragment;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

    final QsListFragment fragment;

    TouchBlockListener(QsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return fragment.isAppending;
    }
}
