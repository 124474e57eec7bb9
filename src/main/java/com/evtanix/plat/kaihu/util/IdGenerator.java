package com.evtanix.plat.kaihu.util;

/**
 * UniqueIdUtil under the name the push service uses.
 */
public class IdGenerator extends UniqueIdUtil {
}
