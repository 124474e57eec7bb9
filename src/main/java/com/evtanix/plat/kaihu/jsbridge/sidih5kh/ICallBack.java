/*
 * Single-method hook that hands an untyped result back to its caller.
 */
package com.evtanix.plat.kaihu.jsbridge.sidih5kh;

/**
 * 回调接口
 */
public interface ICallBack {

	void callback(Object result);
}
