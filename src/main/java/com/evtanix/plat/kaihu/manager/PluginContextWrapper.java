/*
 * Context wrapper that passes every call to its base context except getPackageName, which returns
 * a fixed package name.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.content.ContextWrapper;

public class PluginContextWrapper extends ContextWrapper {

	public PluginContextWrapper(Context base) {
		super(base);
	}

	@Override
	public String getPackageName() {
		return "com.evtanix.plat.kaihu";
	}
}
