/*
 * Contract for running a parsed jump and reporting its outcome to a listener.
 */
package com.evtanix.plat.kaihu.sdk.jump;

import android.content.Context;

public interface JumpAction {
    void execute(Context context, JumpListener listener);
}
