package com.evtanix.plat.kaihu.fragment;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

    final QsListFragment fragment;

    TouchBlockListener(QsListFragment qslistfragment) {
        fragment = qslistfragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Returning true consumes the touch, so the list ignores input while LoadListRunnable
        // replaces items.
        return fragment.isAppending;
    }
}
