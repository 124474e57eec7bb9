/*
 * Declares one jump that runs against a Context and reports its outcome to a JumpCallback.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

public interface JumpAction {
    public void perform(Context context, JumpCallback callback);
}
