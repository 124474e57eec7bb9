/*
 * Adapts a plain OnClickListener to the debounced base class; a null listener still uses up the
 * 300 ms window but does nothing.
 */
package com.evtanix.plat.kaihu.util;

import android.view.View;

final class ClickDelegate extends ClickUtil.DebouncedClickListener {
    final View.OnClickListener listener;

    ClickDelegate(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewClick(View view) {
        if (listener == null)
            return;

        listener.onClick(view);
    }
}
