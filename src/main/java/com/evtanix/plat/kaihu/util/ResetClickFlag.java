/*
 * Re-enables every debounced click listener once ClickUtil's 300 ms delay has passed.
 */
package com.evtanix.plat.kaihu.util;

final class ResetClickFlag implements Runnable {
    @Override
    public void run() {
        ClickUtil.DebouncedClickListener.enabled = true;
    }
}
