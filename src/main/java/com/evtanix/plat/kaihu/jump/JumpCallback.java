/*
 * Listener for a jump's outcome, with separate methods for success and for failure.
 */
package com.evtanix.plat.kaihu.jump;

public interface JumpCallback extends JumpListener {
    public void onSuccess();
    public void onFailure();
}
