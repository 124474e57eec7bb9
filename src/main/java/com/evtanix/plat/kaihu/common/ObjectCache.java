package com.evtanix.plat.kaihu.common;

/**
 * The older name of storage.ObjectCache: the same registry and files (its statics are inherited).
 */
public class ObjectCache extends com.evtanix.plat.kaihu.storage.ObjectCache {
}
