/*
 * Android integer resource IDs with type byte 0x08, resolved through Resources.getInteger.
 */
package com.evtanix.plat.kaihu;

public final class R$integer {
    public static final int animation_default_duration = 0x7f080000;
    public static final int svanimation_default_duration = 0x7f080001;
}
