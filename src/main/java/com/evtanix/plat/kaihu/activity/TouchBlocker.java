/*
 * Touch listener that blocks the view it is attached to.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.MotionEvent;
import android.view.View;

// 禁止触摸事件的侦听器
class TouchBlocker implements View.OnTouchListener {
        final QsSearchActivity activity;

        TouchBlocker(QsSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch event.
            return true;
        }
    }
