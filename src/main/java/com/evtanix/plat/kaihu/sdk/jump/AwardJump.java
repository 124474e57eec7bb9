/*
 * Jump whose execute only reports failure to the listener, when one is given.
 */
package com.evtanix.plat.kaihu.sdk.jump;

import android.content.Context;

public class AwardJump extends Jump {
    @Override
    public void execute(Context context, final JumpListener listener) {
        if (listener != null) {
            listener.onFailure();
        }
    }
}
