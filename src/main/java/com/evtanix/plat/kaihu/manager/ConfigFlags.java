/*
 * Holds five boolean flags in one lazily created, process-wide instance. The constructor ignores
 * its context and release has no body, so each flag keeps the default false. reset drops the
 * instance so that the next getInstance builds a new one.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;

public class ConfigFlags {
	private boolean ready;
	private static volatile ConfigFlags instance;
	private boolean enabled;
	private boolean visible;
	private boolean locked;
	private boolean debug;

	/**
	 * Double-checked locking on a volatile field creates at most one instance.
	 */
	public static ConfigFlags getInstance(Context context) {
		if (instance == null) {
			synchronized (ConfigFlags.class) {
				if (instance == null) {
					instance = new ConfigFlags(context);
				}
			}
		}
		return instance;
	}

	public static boolean isEnabledFor(Context context) {
		return ConfigFlags.getInstance(context).isEnabled();
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isDebug() {
		return debug;
	}

	private ConfigFlags(Context context) {
	}


	public static void reset() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}


	private void release() {

	}

}
