/*
 * Callback a jump's execute uses to report success or failure.
 */
package com.evtanix.plat.kaihu.sdk.jump;

public interface JumpListener {
    void onSuccess();
    void onFailure();
}
