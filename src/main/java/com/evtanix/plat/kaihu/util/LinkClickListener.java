/*
 * On each debounced click, reports url as a statistics event through the context of view, then
 * forwards to clickListener if one is set; view must be assigned before the first click.
 */
package com.evtanix.plat.kaihu.util;

import android.view.View;

import com.evtanix.plat.kaihu.stat.StatsReporter;

final class LinkClickListener extends ClickUtil.DebouncedClickListener {
    View view;
    String url;
    View.OnClickListener clickListener;


    @Override
    public void onViewClick(View v) {

        StatsReporter.trackEvent(view.getContext(), url);

        if (clickListener == null)
            return;

        clickListener.onClick(v);
    }
}
