/*
 * Installs click listeners that ignore repeat clicks: the first click runs the handler, clears a
 * shared flag, and posts a reset through MainHandler 300 ms later.
 */
package com.evtanix.plat.kaihu.util;

import android.view.View;

public class ClickUtil {
    public static void setDebouncedClick(View view, View.OnClickListener clickListener) {
        if (view == null)
            return;

        view.setOnClickListener(new ClickDelegate(clickListener));
    }

    abstract static class DebouncedClickListener implements View.OnClickListener {
        /**
         * Static, so shared by every debounced listener: a click on one view blocks clicks on all
         * of them until ResetClickFlag runs.
         */
        static boolean enabled = true;

        @Override
        public void onClick(View view) {
            if (enabled) {
                enabled = false;
                onViewClick(view);
                MainHandler.runDelayed(resetRunnable, 300);
            }
        }

        public abstract void onViewClick(View view);

        private static final Runnable resetRunnable = new ResetClickFlag();
    }
}
