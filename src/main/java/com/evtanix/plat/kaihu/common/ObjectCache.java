package com.evtanix.plat.kaihu.common;

/**
 * The older name of sdk.config.ObjectCache: the same registry and files (its statics are inherited).
 */
public class ObjectCache extends com.evtanix.plat.kaihu.sdk.config.ObjectCache {
}
