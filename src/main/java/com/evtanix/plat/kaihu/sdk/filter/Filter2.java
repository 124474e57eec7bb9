package com.evtanix.plat.kaihu.sdk.filter;

/**
 * Gets each event that FilterChain.dispatch sends to registered filters.
 */
public interface Filter2 {

    void doFilter(int eventCode, int p1, int p2, Object o);

}
