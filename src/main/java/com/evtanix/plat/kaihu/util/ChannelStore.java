/*
 * readChannel returns getChannel's answer unchanged, defaultChannel included when the APK carries
 * no channel.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;

/**
 * ChannelUtil under the name NotifyDownloadTask uses.
 */
public class ChannelStore extends ChannelUtil {

    public static String readChannel(Context context, String key, String defaultChannel) {
        return getChannel(context, key, defaultChannel);
    }
}
