/*
 * Declares SdkPlaceholder, an empty public class with no fields or methods.
 */
package com.evtanix.plat.kaihu.sdk.misc;

public class SdkPlaceholder {
}
