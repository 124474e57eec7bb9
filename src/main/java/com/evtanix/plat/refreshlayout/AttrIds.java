/*
 * Holds one fixed integer constant, attrId, as a public static field.
 */
package com.evtanix.plat.refreshlayout;

public final class AttrIds {
    public static final int attrId = 2130771971;
}
