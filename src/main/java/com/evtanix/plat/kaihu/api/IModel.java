/*
 * Models implementing this fill their fields from a key-value map.
 */
package com.evtanix.plat.kaihu.api;

import java.util.Map;

public interface IModel {
    void parseParam(Map<String, Object> map);
}
