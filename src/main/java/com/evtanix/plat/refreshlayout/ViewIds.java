/*
 * Aliases the refresh_view and load_view ids from the kaihu R class.
 */
package com.evtanix.plat.refreshlayout;

import com.evtanix.plat.kaihu.R;

public final class ViewIds {

    public static final int refreshViewId = R.id.refresh_view;
    public static final int loadViewId = R.id.load_view;
}
