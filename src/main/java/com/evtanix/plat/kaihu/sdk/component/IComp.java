/*
 * Lifecycle contract for components: build views, bind data, then start, stop or cancel.
 */
package com.evtanix.plat.kaihu.sdk.component;

public interface IComp {
	void init();
	void showData();
	void start();
	void stop();
	void cancel();
}
