package com.evtanix.plat.kaihu.input;

import android.content.Context;
import android.view.View;

/**
 * The sdk's throttled listener (two taps within 300 ms, only while the login switch is on) under
 * the callback name the kaihu pages override: onMultiClick.
 */
public abstract class ThrottledClickListener
        extends com.evtanix.plat.kaihu.sdk.listener.ThrottledClickListener {

    public ThrottledClickListener(Context context) {
        super(context);
    }

    public abstract void onMultiClick(View v);

    @Override
    public void onValidClick(View v) {
        onMultiClick(v);
    }
}
