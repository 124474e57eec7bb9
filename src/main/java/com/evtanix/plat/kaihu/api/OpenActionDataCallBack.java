/*
 * Receives an action's result map, or an error message string.
 */
package com.evtanix.plat.kaihu.api;

import java.util.Map;

public interface OpenActionDataCallBack {
    void onDataCallBack(Map<String, Object> data);
    void onError(String msg);
}
