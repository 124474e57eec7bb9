package com.evtanix.plat.kaihu.callback;

import android.content.Context;

/**
 * A page (fragment) that hands out its current context, e.g. to the intent handler.
 */
public interface ContextProvider {
    Context getContext();
}
