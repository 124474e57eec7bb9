/*
 * The share and sign-in code passes 0 on success, -1 on cancel or unavailability, and 1 on error.
 */
package com.evtanix.plat.kaihu.share;

public interface ShareCallback {
    void onResult(int resultCode);
}
