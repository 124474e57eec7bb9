/*
 * Declares an empty public class with no fields or methods.
 */
package com.evtanix.plat.kaihu.sdk.manager;

public class ReservedHolder {
}
