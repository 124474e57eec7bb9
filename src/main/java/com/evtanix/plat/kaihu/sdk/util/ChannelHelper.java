/*
 * Supplies a channel string, taking the value that d.c.a.a.f_2.a returns for key KH_CHANNEL and
 * using defaultValue when that is null or empty.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class ChannelHelper {
    @NotNull
    public static final ChannelHelper INSTANCE = new ChannelHelper();

    private ChannelHelper() {

    }

    @NotNull
    public final String getChannel(@NotNull Context context, @NotNull String defaultValue) {
        String value = d.c.a.a.f_2.a(context, "KH_CHANNEL");

        if (value == null || value.length() == 0)
            value = defaultValue;

        return value;
    }
}
