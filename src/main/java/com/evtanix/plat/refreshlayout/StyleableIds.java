/*
 * Holds four fixed integers with named positions 0 to 3 into attributeIds, so the array order and
 * these indices must change together.
 */
package com.evtanix.plat.refreshlayout;

public final class StyleableIds {

    public static final int[] attributeIds = new int[]{2130903046, 2130903047, 2130903051, 2130903057};

    public static final int loadEnabledIndex = 0;

    public static final int refreshEnabledIndex = 1;

    public static final int footerHeightIndex = 2;

    public static final int headHeightIndex = 3;
}
