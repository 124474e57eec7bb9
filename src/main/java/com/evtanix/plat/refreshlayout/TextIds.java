/*
 * Holds two fixed integer constants named for refresh and load text.
 */
package com.evtanix.plat.refreshlayout;

public final class TextIds {

    public static final int refreshTextId = 2131099731;
    public static final int loadTextId = 2131099738;
}
