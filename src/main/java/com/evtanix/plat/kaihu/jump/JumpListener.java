/*
 * Callback through which a target reports whether its jump was carried out.
 */
package com.evtanix.plat.kaihu.jump;

/**
 * 跳转监听
 */

public interface JumpListener {

    void onSuccess();

    void onFailure();

}
