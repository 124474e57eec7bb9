/*
 * Declares the callback that each filter in FilterChain receives for a dispatched event.
 */
package com.evtanix.plat.kaihu.sdk.filter;

public interface Filter {

    void doFilter(int eventCode, int p1, int p2, Object o);

}
