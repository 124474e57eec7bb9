package com.evtanix.bull.plugininterface;

import java.util.Map;

/**
 * Stand-in for the host app's "back to trading" service interface (host bundle plug-in API). The
 * host hands an implementation in through its service registry; the plugin reports the result of
 * an account-opening query to it.
 */
public interface BullKaihuBackToWeituo {

    /** params: result, zjzh (fund account), failinfo. */
    void notifyQueryKaihuResult(Map<String, String> params);
}
