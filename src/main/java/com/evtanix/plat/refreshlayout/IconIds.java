/*
 * Holds three fixed integer constants named for the arrow, progress and empty icons.
 */
package com.evtanix.plat.refreshlayout;

public final class IconIds {

    public static final int arrowIconId = 2131165367;

    public static final int progressIconId = 2131165373;

    public static final int emptyIconId = 2131165618;
}
