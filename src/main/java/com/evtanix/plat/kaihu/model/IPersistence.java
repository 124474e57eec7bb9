/*
 * Declares a pair of load and save hooks, both of which may throw JSONException.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;

public interface IPersistence {

    public void loadData() throws JSONException;

    public void saveData() throws JSONException;
}
